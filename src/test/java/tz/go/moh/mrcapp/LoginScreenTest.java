/*
 * Tests drive the intro slides and the login screen under Robolectric, reading widgets by id and
 * the dialogs Robolectric records. Login screens come from the inherited openLogin helper and run
 * against the stub server that AppFlow supplies. The tests cover slide paging, the program and
 * season spinners, the server address dialog behind a long press on the logo, field checks on
 * sign-in, and the exit prompt. Calls that wait on a server reply go through AppFlow.waitFor
 * before the result is read.
 */
package tz.go.moh.mrcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import tz.go.moh.mrcapp.storages.SharedPrefManager;

/** Intro, programs and seasons, the server setting, signing in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends AppFlow {

    @Test
    public void introStepsThroughSlidesThenOpensLogin() {
        // setup() runs the activity through create, start and resume, so the pager and its adapter
        // exist before they are read.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.intro_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        Button next = intro.findViewById(R.id.intro_next);
        // Two clicks move the pager from slide 0 to slide 2, the last of the three.
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        // On the last slide no activity has started yet, so only the third click may open the next
        // screen.
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
        next.performClick();
        Intent opened = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void loginShowsProgramsAndThePickedProgramsSeasons() {
        LoginActivity login = openLogin();
        Spinner programs = login.findViewById(R.id.program_selector);
        // The spinner holds three items, and the two programs sit at positions 1 and 2.
        assertEquals(3, programs.getCount());
        assertEquals("Mass Replacement Campaign", programs.getItemAtPosition(1).toString());
        assertEquals("School Net Programme", programs.getItemAtPosition(2).toString());

        // Picking the second program fills the season spinner with two items and selects "Term
        // One".
        AppFlow.pick(login, 2, 3);
        Spinner seasons = login.findViewById(R.id.season_selector);
        assertEquals(2, seasons.getCount());
        assertEquals("Term One", seasons.getSelectedItem().toString());

        // Switching to the first program must replace the season list rather than add to it, so
        // the count becomes 3.
        AppFlow.pick(login, 1, 1);
        assertEquals(3, seasons.getCount());
        assertEquals("Season 2026", seasons.getSelectedItem().toString());

        // A new login screen with the same pick shows the same three seasons, so the list does not
        // build on state left by the earlier screen.
        LoginActivity again = openLogin();
        AppFlow.pick(again, 1, 1);
        assertEquals(3, ((Spinner) again.findViewById(R.id.season_selector)).getCount());
    }

    @Test
    public void logoLongPressSavesServerAddressAndRefusesBadOnes() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.logo_imageView).performLongClick();
        // The long press opens an alert dialog, so the fields and the save button are found on the
        // dialog and not on the activity.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText ip = dialog.findViewById(R.id.ip_address);
        EditText port = dialog.findViewById(R.id.address_port);
        assertEquals("127.0.0.1", ip.getText().toString());

        ip.setText("");
        dialog.findViewById(R.id.saveIPAddress).performClick();
        assertEquals("IP Address is Required!", ip.getError().toString());
        // Three dotted parts and four-digit parts are both refused with the same error.
        ip.setText("1.2.3");
        dialog.findViewById(R.id.saveIPAddress).performClick();
        assertEquals("IP Address is not OK!", ip.getError().toString());
        ip.setText("1234.1234.1234.1");
        dialog.findViewById(R.id.saveIPAddress).performClick();
        assertEquals("IP Address is not OK!", ip.getError().toString());
        // None of the refused inputs reached the stored address, which still holds the default.
        assertEquals("127.0.0.1", SharedPrefManager.getInstance(login).getIPAddress());

        ip.setText("127.0.0.2");
        // The address is valid, but an empty port still stops the save, so address and port are
        // only stored together.
        port.setText("");
        dialog.findViewById(R.id.saveIPAddress).performClick();
        assertEquals("Port is not OK!", port.getError().toString());
        assertEquals("127.0.0.1", SharedPrefManager.getInstance(login).getIPAddress());

        port.setText("8081");
        dialog.findViewById(R.id.saveIPAddress).performClick();
        assertEquals("127.0.0.2", SharedPrefManager.getInstance(login).getIPAddress());
        assertEquals(8081, (int) SharedPrefManager.getInstance(login).getPortNumber());
    }

    @Test
    public void signInRequiresEachFieldAndRefusesWrongPassword() {
        LoginActivity login = openLogin();
        Button signIn = login.findViewById(R.id.signIn);
        EditText username = login.findViewById(R.id.userUsername);
        EditText password = login.findViewById(R.id.userPassword);

        // The username is checked first, so with both fields empty only the username error is
        // expected.
        signIn.performClick();
        assertEquals("Username is Required", username.getError().toString());
        username.setText("clerk");
        signIn.performClick();
        assertEquals("Password is Required", password.getError().toString());

        password.setText("not-the-password");
        // A program and season are picked so that the only fault left is the wrong password that
        // the server rejects.
        AppFlow.pick(login, 1, 1);
        signIn.performClick();
        // The server answers asynchronously, so the test waits until the alert is the latest
        // dialog.
        AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wrong Credentials!", alert.getTitleText());
        // A refused sign-in leaves no token stored.
        assertEquals(null, SharedPrefManager.getInstance(login).getToken().getKey());
    }

    @Test
    public void backAsksBeforeExit() {
        LoginActivity login = openLogin();
        login.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Really Exit?", shadowOf(dialog).getTitle().toString());
        // Pressing back only opens the prompt and does not finish the activity.
        assertTrue(!login.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing happens after the positive button, so the test waits for it rather than
        // checking at once.
        AppFlow.waitFor(login::isFinishing);
    }
}
