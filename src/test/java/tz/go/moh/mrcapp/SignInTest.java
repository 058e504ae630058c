/*
 * Tests sign-in for each role against the stub server and check what it leaves in the local
 * database db and in SharedPrefManager. The inherited signIn helper goes through the login screen
 * and returns the intent it starts, and that intent's target shows which screen the role leads to.
 * Further cases cover users with no role or both roles, a loading step that fails partway, and a
 * stored session that lets a new login screen skip straight to a role's screen.
 */
package tz.go.moh.mrcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import tz.go.moh.mrcapp.storages.SharedPrefManager;

/** Data clerk and VEO/MEO sign-in, refused roles, failed loading, stored session. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppFlow {

    @Test
    public void dataClerkSignInLoadsClerkDataAndOpensMainActivity() {
        Intent next = signIn("clerk", "clerk-pass");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With NEW_TASK and CLEAR_TASK the login screen is removed from the task, so back from the
        // next screen does not return to it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

        // These counts are the clerk's data loaded from the stub server during sign-in: stations,
        // entries and the two village setting tables.
        assertEquals(2, db.getAllStations().size());
        assertEquals(4, db.getTotalEntries());
        assertEquals(1, db.getVillageRegistrationSettings().getCount());
        assertEquals(1, db.getVillageSettings().getCount());
        SharedPrefManager prefs = SharedPrefManager.getInstance(null);
        assertTrue(prefs.isDataClerk());
        // Program and season are both 1, the values the signIn helper picked.
        assertEquals(1, prefs.getProgram());
        assertEquals(1, prefs.getSeason());
        assertEquals(1, prefs.getUser().getRole_for());
        // Starting the main screen with that intent shows the username as the action bar title.
        assertEquals("clerk", AppFlow.start(MainActivity.class, next).getSupportActionBar().getTitle());
    }

    @Test
    public void veoSignInLoadsVeoDataAndOpensVeoActivity() {
        Intent next = signIn("veo", "veo-pass");
        assertEquals(VeoActivity.class.getName(), next.getComponent().getClassName());

        // A VEO session loads more entries than a clerk session, together with issued rows and
        // distribution rows.
        assertEquals(5, db.getTotalEntries());
        assertEquals(1, db.getAllIssuedEntries().getCount());
        assertEquals(2, db.countDistributionData().getCount());
        // Clerk names load as well, so the clerk with id 2 can be looked up by id.
        assertEquals("Juma", db.getDataClerkNameById(2).get(0).getFirst_name());
        // Freshly loaded rows count as synced, so nothing is pending right after sign-in.
        assertEquals(0, db.countUnSyncedEntries());
        assertEquals("veo", AppFlow.start(VeoActivity.class, next).getSupportActionBar().getTitle());
    }

    @Test
    public void userWithNoRoleOrBothRolesIsRefusedAndLoggedOut() {
        LoginActivity login = openLogin();
        AppFlow.pick(login, 1, 1);
        // Both users, one with no role and one with both roles, must be refused with the same
        // message.
        for (String user : new String[]{"norole", "bothroles"}) {
            AppFlow.type(login, R.id.userUsername, user);
            AppFlow.type(login, R.id.userPassword, user + "-pass");
            login.findViewById(R.id.signIn).performClick();
            AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("No Special ROLE Assigned or Too Many Roles!",
                    ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
            // The dialog is dismissed so that the next pass waits for a new showing alert and not
            // for this one.
            ShadowDialog.getLatestDialog().dismiss();
            assertFalse(SharedPrefManager.getInstance(login).isLoggedIn());
            assertEquals(null, shadowOf(login).getNextStartedActivity());
        }

        // After two refusals the same screen still signs in, and the season picked here, 3, is the
        // one stored.
        AppFlow.pick(login, 2, 3);
        AppFlow.type(login, R.id.userUsername, "clerk");
        AppFlow.type(login, R.id.userPassword, "clerk-pass");
        login.findViewById(R.id.signIn).performClick();
        AppFlow.waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        assertEquals(3, SharedPrefManager.getInstance(login).getSeason());
    }

    @Test
    public void failedLoadingStepOffersRetryAndCancelClearsSession() {
        // The stub server fails the village settings path, so sign-in stops at that loading step.
        server.failPath("village-settings/");
        LoginActivity login = openLogin();
        AppFlow.pick(login, 1, 1);
        AppFlow.type(login, R.id.userUsername, "clerk");
        AppFlow.type(login, R.id.userPassword, "clerk-pass");
        login.findViewById(R.id.signIn).performClick();
        AppFlow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Retry!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Issue Settings not loaded, Please Retry.", shadowOf(retry).getMessage().toString());
        // Steps before the failure have already stored their data and the session, as the two
        // stations and the logged-in flag show.
        assertEquals(2, db.getAllStations().size());
        assertTrue(SharedPrefManager.getInstance(login).isLoggedIn());

        // The negative button cancels the retry and undoes the whole session.
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppFlow.waitFor(() -> true);
        assertFalse(SharedPrefManager.getInstance(login).isLoggedIn());
        // Entries and stations are wiped, no screen opens, and the spinners still work afterwards.
        assertEquals(0, db.getTotalEntries());
        assertEquals(0, db.getAllStations().size());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        AppFlow.pick(login, 2, 3);
        assertEquals(2, ((Spinner) login.findViewById(R.id.season_selector)).getCount());
    }

    @Test
    public void storedSessionSkipsLoginForEachRole() {
        signIn("clerk", "clerk-pass");
        // With a clerk session stored, a new login screen opens the main screen without any
        // sign-in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Changing the stored role flags is enough to send the next login screen to the VEO
        // screen.
        SharedPrefManager.getInstance(again).saveUser(1, "veo", "veo@example.org", "Asha", "Mwita",
                false, false, true, 0);
        LoginActivity veo = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(VeoActivity.class.getName(), shadowOf(veo).getNextStartedActivity().getComponent().getClassName());

        // A stored session with both roles is logged out, and the same screen still signs in.
        SharedPrefManager.getInstance(again).saveUser(1, "veo", "veo@example.org", "Asha", "Mwita",
                false, true, true, 0);
        LoginActivity both = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(SharedPrefManager.getInstance(both).isLoggedIn());
        // The signIn overload that takes a screen is used here because this screen must be the one
        // that is still open.
        Intent next = AppFlow.signIn(both, "clerk", "clerk-pass", 1, 1);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
