/*
 * Tests the data clerk's path through MainActivity. Each test signs in as the clerk against the
 * StubServer that AppFlow starts, then clicks buttons, fills forms and dialogs, and checks the
 * shown fragment, list rows, alert titles, local DatabaseManager rows and the server's rows.
 * Counts and ids in the assertions, such as two listed entries or entry 103, come from the
 * server's seed data. Tests that need a missing setting or entry delete the local row after
 * signing in.
 */
package tz.go.moh.mrcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.mancj.materialsearchbar.MaterialSearchBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tz.go.moh.mrcapp.controllers.IssuingDateController;
import tz.go.moh.mrcapp.controllers.RegistrationDateController;
import tz.go.moh.mrcapp.fragments.AddEntryFragment;
import tz.go.moh.mrcapp.fragments.HomeAddFragment;
import tz.go.moh.mrcapp.fragments.IssueFragment;
import tz.go.moh.mrcapp.fragments.SettingsFragment;
import tz.go.moh.mrcapp.fragments.SyncFragment;
import tz.go.moh.mrcapp.models.Entry;
import tz.go.moh.mrcapp.storages.DatabaseManager;

/** The data clerk's screen, registration, entries and issuing nets. */
@RunWith(RobolectricTestRunner.class)
public class ClerkScreensTest extends AppFlow {

    /**
     * Looks the field up inside the given form view, not the activity, so it finds the widget of
     * the fragment currently shown.
     */
    private static void fill(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Opens a fresh add form, types only the number, name and male and female counts, then presses
     * save; every other field keeps the form's initial value. The form is returned so the caller
     * can read field errors, because the caller, not this helper, checks the outcome.
     */
    private static View register(MainActivity main, String number, String name, String males, String females) {
        main.findViewById(R.id.addButton).performClick();
        View form = AppFlow.shown(main);
        fill(form, R.id.addHouseHoldNumber, number);
        fill(form, R.id.addHouseHoldName, name);
        fill(form, R.id.addHouseHoldMale, males);
        fill(form, R.id.addHouseHoldFemale, females);
        form.findViewById(R.id.btnSaveEntry).performClick();
        return form;
    }

    /**
     * The order matters. Each button swaps the fragment in the container, and the entries button
     * comes last because it shows HomeAddFragment, the screen shown after sign-in.
     * getNextStartedActivity consumes each intent it returns, so the second menu check sees only
     * the About screen.
     */
    @Test
    public void mainActivityButtonsShowEachScreenAndMenuOpensProfileAndAbout() {
        MainActivity main = signInTo(MainActivity.class, "clerk", "clerk-pass");
        assertTrue(AppFlow.shownFragment(main) instanceof HomeAddFragment);
        int[] buttons = {R.id.addButton, R.id.issuesButton, R.id.syncButton, R.id.settingsButton, R.id.entriesButton};
        Class<?>[] screens = {AddEntryFragment.class, IssueFragment.class, SyncFragment.class, SettingsFragment.class, HomeAddFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], AppFlow.shownFragment(main).getClass());
        }
        shadowOf(main).clickMenuItem(R.id.profile);
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.aboutPage);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationSavesHouseholdsRefusesMissingNameAndDuplicateNumber() {
        MainActivity main = signInTo(MainActivity.class, "clerk", "clerk-pass");
        // An empty name is refused with a field error and no row. The date text shows the end date
        // from the seeded registration setting.
        View form = register(main, "HH-100", "", "2", "1");
        assertEquals(RegistrationDateController.SETUP_TEXT + " 2099-12-31",
                ((TextView) form.findViewById(R.id.registrationDateText)).getText().toString());
        assertEquals("Household Name Required!", ((EditText) form.findViewById(R.id.addHouseHoldName)).getError().toString());
        assertEquals(null, stored("HH-100"));

        // The same form is saved again; only the name changes, and the number and counts typed
        // earlier stay in place.
        fill(form, R.id.addHouseHoldName, "Neema Juma");
        form.findViewById(R.id.btnSaveEntry).performClick();
        assertEquals("Entry Saved!", AppFlow.latestSweetAlert().getTitleText());

        main.findViewById(R.id.addButton).performClick();
        form = AppFlow.shown(main);
        // Ticking the special-group box reveals the elderly field, which is hidden until then.
        form.findViewById(R.id.addEntryCheckForSpecialGroup).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.addHouseHoldElderly).getVisibility());
        fill(form, R.id.addHouseHoldElderly, "1");
        fill(form, R.id.addHouseHoldNumber, "HH-101");
        fill(form, R.id.addHouseHoldName, "Paulo Ndege");
        fill(form, R.id.addHouseHoldMale, "0");
        fill(form, R.id.addHouseHoldFemale, "1");
        form.findViewById(R.id.btnSaveEntry).performClick();
        assertEquals("Entry Saved!", AppFlow.latestSweetAlert().getTitleText());

        // A second save of the same household number is refused. The name check further down shows
        // that the first row was kept unchanged.
        register(main, "HH-100", "Someone Else", "1", "1");
        assertEquals("Entry not Saved!", AppFlow.latestSweetAlert().getTitleText());
        // 99999999999 is larger than the int maximum of 2147483647, so it cannot be read as a
        // whole number, and nothing is stored.
        form = register(main, "HH-102", "Big House", "99999999999", "1");
        assertEquals("Whole Number Required!", ((EditText) form.findViewById(R.id.addHouseHoldMale)).getError().toString());
        assertEquals(null, stored("HH-102"));
        assertEquals("Neema Juma", stored("HH-100").getHouse_hold_name());

        // Fields the form does not ask for are filled from the session and settings: user 2, VEO 1
        // and station 2; season 1 and program 1 come from AppFlow's default sign-in. Data sync "0"
        // marks the row as not yet sent, and the mobile number is "0" because none was typed.
        Entry entry = stored("HH-100");
        assertEquals(2, entry.getUser());
        assertEquals(1, entry.getVeo_id());
        assertEquals(2, entry.getStation());
        assertEquals("0", entry.getData_sync());
        assertEquals(1, entry.getSeason());
        assertEquals(1, entry.getProgram());
        assertEquals("0", stored("HH-100").getHouse_hold_mob_number());
        assertEquals(1, stored("HH-101").getSpecial_groups());
        assertEquals(1, stored("HH-101").getElderly());

        main.findViewById(R.id.entriesButton).performClick();
        RecyclerView list = AppFlow.shown(main).findViewById(R.id.recyclerEntriesList);
        // 4 = the 2 seeded entries + the 2 just registered; the newest, HH-101, is in the first
        // row.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("HH-101", ((TextView) AppFlow.row(list, 0).findViewById(R.id.houseHoldEntryNumber)).getText().toString());
        assertEquals("saved", ((TextView) AppFlow.row(list, 0).findViewById(R.id.houseFlag)).getText().toString());
    }

    @Test
    public void registrationWithoutSettingShowsNoSetupAndCannotSave() {
        MainActivity main = signInTo(MainActivity.class, "clerk", "clerk-pass");
        // Deleting every registration setting row leaves the form with no window, so it shows the
        // no-setup text and turns save off.
        db.getWritableDatabase().delete(DatabaseManager.TABLE_VILLAGE_REGISTRATION_SETTING, null, null);
        main.findViewById(R.id.addButton).performClick();
        View form = AppFlow.shown(main);
        assertEquals(RegistrationDateController.NO_SETUP_TEXT,
                ((TextView) form.findViewById(R.id.registrationDateText)).getText().toString());
        assertFalse(form.findViewById(R.id.btnSaveEntry).isEnabled());
    }

    @Test
    public void entriesListSearchesShowsDetailsAndEdits() {
        MainActivity main = signInTo(MainActivity.class, "clerk", "clerk-pass");
        View entries = AppFlow.shown(main);
        RecyclerView list = entries.findViewById(R.id.recyclerEntriesList);
        // The two seeded entries; the first row carries the denied flag.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("denied", ((TextView) AppFlow.row(list, 0).findViewById(R.id.houseFlag)).getText().toString());

        MaterialSearchBar search = entries.findViewById(R.id.entry_search_bar);
        // "001" matches only HH-001, and closing the search brings back both rows.
        AppFlow.search(search, "001");
        assertEquals(1, list.getAdapter().getItemCount());
        View row = AppFlow.row(list, 0);
        assertEquals("HH-001", ((TextView) row.findViewById(R.id.houseHoldEntryNumber)).getText().toString());
        AppFlow.closeSearch(search);
        assertEquals(2, list.getAdapter().getItemCount());

        AppFlow.search(search, "001");
        row = AppFlow.row(list, 0);
        // A tap on the row opens a details dialog filled from the stored entry.
        row.findViewById(R.id.entryLinearRow).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("KARIAKOO STATION", ((TextView) details.findViewById(R.id.tvHouseHoldStation)).getText().toString());
        assertEquals("Juma Hassan", ((TextView) details.findViewById(R.id.tvHouseHoldCollector)).getText().toString());
        assertEquals("3", ((TextView) details.findViewById(R.id.tvHouseHoldNets)).getText().toString());
        details.dismiss();

        AppFlow.row(list, 0).findViewById(R.id.buttonUpdateEntry).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText males = edit.findViewById(R.id.editHouseHoldMale);
        // A blank male count is refused with an error and the stored value stays 3.
        males.setText("");
        edit.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Household Total Male Required!", males.getError().toString());
        assertEquals(3, stored("HH-001").getTotal_number_of_male());

        // The out-of-range count is refused as well; the stored value is still 3.
        males.setText("99999999999");
        edit.findViewById(R.id.btnUpdate).performClick();
        assertEquals(3, stored("HH-001").getTotal_number_of_male());

        // A valid count is saved, and the row stays at data sync "0", so the next refresh sends
        // the edit.
        males.setText("4");
        edit.findViewById(R.id.btnUpdate).performClick();
        assertEquals(4, stored("HH-001").getTotal_number_of_male());
        assertEquals("0", stored("HH-001").getData_sync());
    }

    @Test
    public void pullToRefreshSendsEditsAndNewEntriesWithTheirSeasonAndProgramThenReloads() throws Exception {
        // Signs in with the program at spinner position 2 and season 3. The local SN-006 row is
        // removed, so the list starts empty and only a refresh can bring it back.
        Intent next = signIn("clerk", "clerk-pass", 2, 3);
        forget("SN-006");
        MainActivity main = AppFlow.start(MainActivity.class, next);
        View entries = AppFlow.shown(main);
        assertEquals(0, ((RecyclerView) entries.findViewById(R.id.recyclerEntriesList)).getAdapter().getItemCount());
        // The list on screen shows what the refresh downloaded.
        AppFlow.pullAndWait((SwipeRefreshLayout) entries.findViewById(R.id.pullDownRefreshEntries));
        entries = AppFlow.shown(main);
        RecyclerView list = entries.findViewById(R.id.recyclerEntriesList);
        // The one row the refresh downloaded for this program and season.
        assertEquals(1, list.getAdapter().getItemCount());
        AppFlow.row(list, 0).findViewById(R.id.buttonUpdateEntry).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editHouseHoldName)).setText("Halima Said");
        ((EditText) edit.findViewById(R.id.editHouseHoldMale)).setText("4");
        edit.findViewById(R.id.btnUpdate).performClick();
        // The second pull uploads the edit. The waits cover both the server taking the new name
        // and 4 males, and the phone re-downloading the row with the same values.
        AppFlow.pullAndWait((SwipeRefreshLayout) entries.findViewById(R.id.pullDownRefreshEntries));

        AppFlow.waitFor(() -> "Halima Said".equals(serverEntry("SN-006").get("house_hold_name").getAsString()));
        assertEquals(4, serverEntry("SN-006").get("total_number_of_male").getAsInt());
        AppFlow.waitFor(() -> stored("SN-006") != null);
        assertEquals("Halima Said", stored("SN-006").getHouse_hold_name());
        assertEquals(4, stored("SN-006").getTotal_number_of_male());

        // HH-200 must reach the server with season 3 and program 2 from this sign-in, not the
        // defaults; special groups is 0 because the box was left unticked.
        register(main, "HH-200", "Amani Kweka", "2", "2");
        main.findViewById(R.id.entriesButton).performClick();
        entries = AppFlow.shown(main);
        AppFlow.pullAndWait((SwipeRefreshLayout) entries.findViewById(R.id.pullDownRefreshEntries));
        JsonObject sent = serverEntry("HH-200");
        assertEquals(3, sent.get("season").getAsInt());
        assertEquals(2, sent.get("program").getAsInt());
        assertEquals(2, sent.get("total_number_of_male").getAsInt());
        assertEquals(0, sent.get("special_groups").getAsInt());

        // The same refresh also reloads the settings and stations, leaving one registration
        // setting row and two stations on the phone.
        AppFlow.waitFor(() -> db.getVillageRegistrationSettings().getCount() == 1 && db.getAllStations().size() == 2);

        // A household the server refuses stays on the phone, unsynced, and the refresh ends.
        register(main, "SN-007", "Zawadi Ally", "1", "1");
        main.findViewById(R.id.entriesButton).performClick();
        AppFlow.pullAndWait((SwipeRefreshLayout) AppFlow.shown(main).findViewById(R.id.pullDownRefreshEntries));
        // The server refuses SN-007, so the alert appears and the local row keeps data sync "0".
        assertEquals("Failed to Sync without ID!", AppFlow.latestSweetAlert().getTitleText());
        assertEquals("0", stored("SN-007").getData_sync());
    }

    @Test
    public void issuingNetsInsideTheWindowStoresTheIssueFlagsTheEntryAndPullSendsThem() throws Exception {
        // The local HH-003 row is removed, so the issues list starts empty until a pull downloads
        // it.
        Intent next = signIn("clerk", "clerk-pass");
        forget("HH-003");
        MainActivity main = AppFlow.start(MainActivity.class, next);
        main.findViewById(R.id.issuesButton).performClick();
        assertEquals(0, ((RecyclerView) AppFlow.shown(main).findViewById(R.id.recyclerIssuesList)).getAdapter().getItemCount());
        AppFlow.pullAndWait((SwipeRefreshLayout) AppFlow.shown(main).findViewById(R.id.pullDownRefreshIssues));
        RecyclerView list = AppFlow.shown(main).findViewById(R.id.recyclerIssuesList);
        // After the pull there is one row, and its issue button is on because the seeded issue
        // setting covers today.
        assertEquals(1, list.getAdapter().getItemCount());
        View issueButton = AppFlow.row(list, 0).findViewById(R.id.buttonIssueEntry);
        assertTrue(issueButton.isEnabled());

        issueButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("HH-003", ((TextView) dialog.findViewById(R.id.houseHoldNumberToIssue)).getText().toString());
        ((EditText) dialog.findViewById(R.id.houseHoldMaleToIssue)).setText("99999999999");
        ((EditText) dialog.findViewById(R.id.houseHoldFemaleToIssue)).setText("3");
        // The out-of-range male count is refused before any confirm dialog opens; the latest alert
        // is still the one seen before the click.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.issueNet).performClick();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) dialog.findViewById(R.id.houseHoldMaleToIssue)).setText("3");
        ((EditText) dialog.findViewById(R.id.houseHoldFemaleToIssue)).setText("3");
        dialog.findViewById(R.id.issueNet).performClick();
        // A valid count opens a confirm dialog, and only its positive button stores the issue.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to Issue Rehema Ally with 3 Nets?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.waitFor(() -> true);

        // The issue row is kept locally unsynced, pointing at entry 103, the seeded id of HH-003.
        // The entry's flag becomes issued and it drops out of the issues list.
        Cursor issues = db.getAllUnsyncedEntries();
        assertTrue(issues.moveToFirst());
        assertEquals(3, issues.getInt(issues.getColumnIndex("no_of_males")));
        assertEquals(3, issues.getInt(issues.getColumnIndex("no_of_females")));
        assertEquals(103, issues.getInt(issues.getColumnIndex("entry")));
        issues.close();
        assertEquals("issued", stored("HH-003").getData_flag());
        assertEquals(0, list.getAdapter().getItemCount());

        // The pull sends both the issue and the entry's flag. The entry then comes back down still
        // flagged issued and still missing from the list.
        AppFlow.pullAndWait((SwipeRefreshLayout) AppFlow.shown(main).findViewById(R.id.pullDownRefreshIssues));
        AppFlow.waitFor(() -> "issued".equals(serverEntry("HH-003").get("data_flag").getAsString())
                && server.rows("issues").stream().anyMatch(issue -> issue.get("entry").getAsInt() == 103
                && issue.get("no_of_males").getAsInt() == 3));
        AppFlow.waitFor(() -> stored("HH-003") != null);
        assertEquals("issued", stored("HH-003").getData_flag());
        assertEquals(0, list.getAdapter().getItemCount());

        // A download the server refuses ends the refresh as failed.
        server.failPath("station/");
        // With downloads under station/ failing, the refresh ends and reports failure instead of
        // hanging.
        AppFlow.pullAndWait((SwipeRefreshLayout) AppFlow.shown(main).findViewById(R.id.pullDownRefreshIssues));
        assertEquals("Refresh Failed!", AppFlow.latestSweetAlert().getTitleText());

        // An upload the server refuses keeps its row on the phone.
        addUnsyncedEntry("SN-007");
        // addUnsyncedEntry stores SN-007 with data sync "0"; the server refuses it, and the row
        // stays unsent.
        AppFlow.pullAndWait((SwipeRefreshLayout) AppFlow.shown(main).findViewById(R.id.pullDownRefreshIssues));
        assertEquals("Failed to Sync without ID!", AppFlow.latestSweetAlert().getTitleText());
        assertEquals("0", stored("SN-007").getData_sync());
    }

    @Test
    public void issuingOutsideTheWindowIsDisabledWithNoSetupText() {
        MainActivity main = signInTo(MainActivity.class, "clerk", "clerk-pass");
        // Deleting every issue setting row leaves no issuing window.
        db.getWritableDatabase().delete(DatabaseManager.TABLE_VILLAGE_ISSUE_SETTING, null, null);
        main.findViewById(R.id.issuesButton).performClick();
        RecyclerView list = AppFlow.shown(main).findViewById(R.id.recyclerIssuesList);
        // Row 0 still comes from the seeded entries; only its button state changes, and the
        // no-setup text appears somewhere in the window.
        assertFalse(AppFlow.row(list, 0).findViewById(R.id.buttonIssueEntry).isEnabled());
        AppFlow.waitFor(() -> AppFlow.showsText(main.getWindow().getDecorView(), IssuingDateController.NO_SETUP_TEXT));
    }
}
