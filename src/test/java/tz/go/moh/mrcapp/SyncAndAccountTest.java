/*
 * Tests syncing, settings, the about and profile screens, and logout, each after signing in
 * against the stub server. Each test changes local rows through db or through the screens, runs a
 * step, then compares the rows the stub server holds, read with onServer, with local counters and
 * texts on screen. openSync and syncText give each sync test the same way to open the sync view
 * and read its message. A second stub server is started in one test so that saved settings can be
 * seen to take effect on later calls.
 */
package tz.go.moh.mrcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;

import tz.go.moh.mrcapp.controllers.RegistrationDateController;
import tz.go.moh.mrcapp.fragments.SyncFragment;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;
import tz.go.moh.mrcapp.stubserver.StubServer;

/** Sync, settings, about, logout and profile. */
@RunWith(RobolectricTestRunner.class)
public class SyncAndAccountTest extends AppFlow {

    /**
     * The sync view shows this text when nothing is left to send, both before a sync and after one
     * that finished.
     */
    private static final String CAUGHT_UP = "All Data is Caught Up.\nYou Synced All Data.";

    /**
     * Scans the server's rows in table and returns the first whose field, read as a string, equals
     * value, or null if none does; tests assert null for rows that must not have reached the
     * server.
     */
    private JsonObject onServer(String table, String field, String value) {
        for (JsonObject row : server.rows(table)) {
            if (row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Opens sync from the screen's button and returns the view that AppFlow.shown reports, so the
     * sync button and text are looked up inside it.
     */
    private static View openSync(AppCompatActivity screen) {
        screen.findViewById(R.id.syncButton).performClick();
        return AppFlow.shown(screen);
    }

    private static String syncText(View sync) {
        return ((TextView) sync.findViewById(R.id.syncText)).getText().toString();
    }

    @Test
    public void clerkSyncSendsNewEditedAndIssuedRowsAndMarksThemSynced() {
        MainActivity main = signInTo(MainActivity.class, "clerk", "clerk-pass");
        // Two new entries, two edits and two issues give the six unsynced rows that the sync text
        // counts.
        addUnsyncedEntry("HH-300");
        addUnsyncedEntry("HH-301");
        db.updateEntry(db.getEntryByCoupon("HH-001").get(0).getTable_id(), "Mariam Juma", "0712000001", 4, 2, 0, "saved", 0, 0, 0, 0);
        db.updateEntry(db.getEntryByCoupon("HH-005").get(0).getTable_id(), "Neema Said", "0", 1, 1, 0, "saved", 0, 0, 0, 0);
        db.entryIssueToIssue(2, 3, 103, 1, 0, 1);
        db.entryIssueToIssue(1, 1, 105, 1, 0, 1);

        View sync = openSync(main);
        assertEquals("You have 6 UnSynced Data.\nPlease Sync!", syncText(sync));
        // The wait covers entries, issues and the text together, since replies arrive
        // asynchronously.
        sync.findViewById(R.id.syncRefreshButton).performClick();

        AppFlow.waitFor(() -> db.countUnSyncedEntries() == 0 && db.countUnSyncedIssuedEntries() == 0
                && CAUGHT_UP.equals(syncText(sync)));
        // New households must reach the server with an id of at least 1000.
        assertTrue(onServer("entries", "house_hold_number", "HH-300").get("id").getAsInt() >= 1000);
        assertTrue(onServer("entries", "house_hold_number", "HH-301").get("id").getAsInt() >= 1000);
        // The edit to HH-001 reaches the server as changed values, and the issue for entry 103
        // carries its female count.
        assertEquals(4, onServer("entries", "house_hold_number", "HH-001").get("total_number_of_male").getAsInt());
        assertEquals(3, onServer("issues", "entry", "103").get("no_of_females").getAsInt());
        // With nothing left to send, the sync button is hidden.
        assertEquals(View.GONE, sync.findViewById(R.id.syncRefreshButton).getVisibility());

        // A household that this sync created keeps the server's id, so its next edit is sent as an update.
        db.updateEntry(db.getEntryByCoupon("HH-300").get(0).getTable_id(), "Household HH-300", "0", 3, 1, 0, "saved", 1, 1, 0, 0);
        // A new sync view is opened, as the earlier one hid its button.
        View again = openSync(main);
        again.findViewById(R.id.syncRefreshButton).performClick();
        AppFlow.waitFor(() -> db.countUnSyncedEntries() == 0 && CAUGHT_UP.equals(syncText(again)));
        assertEquals(3, onServer("entries", "house_hold_number", "HH-300").get("total_number_of_male").getAsInt());
        // Each row was sent once: no create was refused as a repeat, and no issue was stored twice.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof SweetAlertDialog
                && ((SweetAlertDialog) dialog).getTitleText().startsWith("Failed")).count());
        // Entries 103 and 105 each have exactly one issue row on the server, so the second sync
        // did not send the issues again.
        assertEquals(1, server.rows("issues").stream().filter(row -> row.get("entry").getAsInt() == 103).count());
        assertEquals(1, server.rows("issues").stream().filter(row -> row.get("entry").getAsInt() == 105).count());
    }

    @Test
    public void clerkSyncOutsideRegistrationWindowSendsNoEntries() {
        MainActivity main = signInTo(MainActivity.class, "clerk", "clerk-pass");
        // Deleting the registration setting table leaves the clerk outside any registration
        // window.
        db.getWritableDatabase().delete(DatabaseManager.TABLE_VILLAGE_REGISTRATION_SETTING, null, null);
        addUnsyncedEntry("HH-310");

        View sync = openSync(main);
        sync.findViewById(R.id.syncRefreshButton).performClick();
        // The sync shows the no-setup text, the entry never reaches the server, and it stays
        // counted as unsynced.
        AppFlow.waitFor(() -> AppFlow.showsText(main.getWindow().getDecorView(), RegistrationDateController.NO_SETUP_TEXT_FOR_SYNC));
        assertEquals(null, onServer("entries", "house_hold_number", "HH-310"));
        assertEquals(1, db.countUnSyncedEntries());
    }

    @Test
    public void veoSyncSendsReviewFlagsAndNothingLeftHidesTheButton() {
        VeoActivity veo = signInTo(VeoActivity.class, "veo", "veo-pass");
        View sync = openSync(veo);
        // A fresh VEO session has nothing to send, so the button starts hidden.
        assertEquals(CAUGHT_UP, syncText(sync));
        assertEquals(View.GONE, sync.findViewById(R.id.syncRefreshButton).getVisibility());

        // One denied and one reviewed entry give the two unsynced rows.
        db.entryReview(db.getReviewEntryByCoupon("HH-002").get(0).getTable_id(), "denied", 0);
        db.entryReview(db.getReviewEntryByCoupon("HH-001").get(0).getTable_id(), "reviewed", 0);
        sync = openSync(veo);
        assertEquals("You have 2 UnSynced Data.\nPlease Sync!", syncText(sync));
        sync.findViewById(R.id.syncRefreshButton).performClick();
        // The user moves to another screen while the replies are on their way.
        veo.findViewById(R.id.reviewButton).performClick();
        // The lambda needs an effectively final variable, and sync was reassigned, so it is copied
        // here first.
        View shown = sync;
        AppFlow.waitFor(() -> db.countUnSyncedReviewedFromLocalServer() == 0 && CAUGHT_UP.equals(syncText(shown)));
        // Each review flag reaches the server even though the screen changed during the sync.
        assertEquals("denied", onServer("entries", "house_hold_number", "HH-002").get("data_flag").getAsString());
        assertEquals("reviewed", onServer("entries", "house_hold_number", "HH-001").get("data_flag").getAsString());
    }

    @Test
    public void settingsSaveNameAndAddressThatTheNextCallsUse() throws Exception {
        MainActivity main = signInTo(MainActivity.class, "clerk", "clerk-pass");
        main.findViewById(R.id.settingsButton).performClick();
        View settings = AppFlow.shown(main);
        // The settings form opens filled with the stored address and the port of the running stub
        // server.
        assertEquals("127.0.0.1", ((EditText) settings.findViewById(R.id.settingsIPAddress)).getText().toString());
        assertEquals(String.valueOf(server.port()), ((EditText) settings.findViewById(R.id.settingsPort)).getText().toString());

        // A second stub server is started from the same seed data, so the new port points to a
        // server with its own sessions.
        StubServer other = new StubServer(0, Paths.get(StubServer.SEED));
        try {
            ((EditText) settings.findViewById(R.id.settingsVeoMeoName)).setText("Asha Mwita");
            ((EditText) settings.findViewById(R.id.settingsPort)).setText("");
            // An empty port is refused, and the stored port keeps the first server's value.
            settings.findViewById(R.id.saveSettings).performClick();
            assertEquals("Port is not OK!", ((EditText) settings.findViewById(R.id.settingsPort)).getError().toString());
            assertEquals(server.port(), (int) SharedPrefManager.getInstance(main).getPortNumber());

            ((EditText) settings.findViewById(R.id.settingsPort)).setText(String.valueOf(other.port()));
            settings.findViewById(R.id.saveSettings).performClick();
            assertEquals("Settings Saved!", AppFlow.latestSweetAlert().getTitleText());

            main.findViewById(R.id.addButton).performClick();
            View form = AppFlow.shown(main);
            ((EditText) form.findViewById(R.id.addHouseHoldNumber)).setText("HH-320");
            ((EditText) form.findViewById(R.id.addHouseHoldName)).setText("Imani Lyimo");
            ((EditText) form.findViewById(R.id.addHouseHoldMale)).setText("1");
            ((EditText) form.findViewById(R.id.addHouseHoldFemale)).setText("1");
            form.findViewById(R.id.btnSaveEntry).performClick();
            // A new entry takes the VEO/MEO name just saved in settings.
            assertEquals("Asha Mwita", db.getEntryByCoupon("HH-320").get(0).getVeo_or_meo_name());

            // The other server does not know this session's token, so the next call is refused there.
            View sync = openSync(main);
            sync.findViewById(R.id.syncRefreshButton).performClick();
            AppFlow.waitFor(() -> AppFlow.latestSweetAlert() != null
                    && "Failed to Sync without ID!".equals(AppFlow.latestSweetAlert().getTitleText()));
            // The refused sync leaves the other server without the entry.
            assertEquals(null, onServer("entries", "house_hold_number", "HH-320"));
            // The refusal ends the sync: its progress dialog closes and the button works again.
            assertTrue(sync.findViewById(R.id.syncRefreshButton).isEnabled());
            assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ProgressDialog
                    && dialog.isShowing()).count());
        } finally {
            // The extra server is stopped in finally, so it stops even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void aboutShowsVersionAndItsMenuWorks() {
        // Sign-in stores the session that the about screen then reads.
        signIn("clerk", "clerk-pass");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
        // Picking the about item while already on the about page only shows a notice.
        shadowOf(about).clickMenuItem(R.id.aboutPage);
        assertEquals("You are already in the About Page", AppFlow.latestSweetAlert().getContentText());
        shadowOf(about).clickMenuItem(R.id.profile);
        assertEquals(ProfileActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutIsRefusedWithUnsyncedRows() {
        // An unsynced entry must block logout.
        MainActivity main = signInTo(MainActivity.class, "clerk", "clerk-pass");
        addUnsyncedEntry("HH-330");
        shadowOf(main).clickMenuItem(R.id.logoutBtn);
        // Instead of logging out, the app shows the sync fragment and a warning, and the session
        // remains.
        assertTrue(AppFlow.shownFragment(main) instanceof SyncFragment);
        assertEquals("Logout Warning!", AppFlow.latestSweetAlert().getTitleText());
        assertTrue(SharedPrefManager.getInstance(main).isLoggedIn());
    }

    /**
     * Logs out from the given screen and checks that the session, the local entries and the server
     * token are all gone.
     */
    private void assertLogsOut(AppCompatActivity screen) throws Exception {
        // The token is read before logout, since logout clears it.
        String token = SharedPrefManager.getInstance(screen).getToken().getKey();
        shadowOf(screen).clickMenuItem(R.id.logoutBtn);
        // Screens differ in how they leave, by starting another activity or by finishing, so
        // either ends the wait.
        AppFlow.waitFor(() -> shadowOf(screen).getNextStartedActivity() != null || screen.isFinishing());
        assertFalse(SharedPrefManager.getInstance(screen).isLoggedIn());
        assertEquals(0, db.getTotalEntries());
        // Calling the stub server's user endpoint with the old token must give 401, which shows
        // the server ended the token.
        HttpURLConnection user = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/rest-auth/user/").openConnection();
        user.setRequestProperty("Authorization", "Token " + token);
        assertEquals(401, user.getResponseCode());
    }

    @Test
    public void logoutFromEachScreenEndsTheTokenAndClearsData() throws Exception {
        assertLogsOut(signInTo(MainActivity.class, "clerk", "clerk-pass"));
        assertLogsOut(signInTo(VeoActivity.class, "veo", "veo-pass"));
        // The about screen has no signInTo path, so the session is made first and the screen built
        // afterwards.
        signIn("clerk", "clerk-pass");
        assertLogsOut(Robolectric.buildActivity(AboutActivity.class).setup().get());
    }

    @Test
    public void profileShowsUserAndChangesPassword() {
        signIn("clerk", "clerk-pass");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Juma Hassan", ((TextView) profile.findViewById(R.id.profileName)).getText().toString());
        assertEquals("clerk", ((TextView) profile.findViewById(R.id.profileUsername)).getText().toString());

        // The attempts run in order: a wrong old password, new passwords that do not match, then a
        // valid change that must come last because it changes the password used by the attempts
        // before it.
        String[][] attempts = {
                {"wrong-pass", "new-pass", "new-pass", "Your old password was entered incorrectly."},
                {"clerk-pass", "new-pass", "other-pass", "The two password fields didn't match."},
                {"clerk-pass", "new-pass", "new-pass", "New password has been saved."}};
        for (String[] attempt : attempts) {
            AppFlow.type(profile, R.id.oldPassword, attempt[0]);
            AppFlow.type(profile, R.id.newPassword1, attempt[1]);
            AppFlow.type(profile, R.id.newPassword2, attempt[2]);
            profile.findViewById(R.id.changePasswordButton).performClick();
            // Each attempt waits for its own message, so a slow reply is not mistaken for the
            // previous alert.
            AppFlow.waitFor(() -> AppFlow.latestSweetAlert() != null && attempt[3].equals(AppFlow.latestSweetAlert().getContentText()));
        }
        // Clearing the stored session makes signIn go through the login screen instead of skipping
        // it.
        SharedPrefManager.getInstance(profile).cleanData();
        // Signing in with the new password shows that the server stored the change.
        assertEquals(MainActivity.class.getName(), signIn("clerk", "new-pass").getComponent().getClassName());
    }
}
