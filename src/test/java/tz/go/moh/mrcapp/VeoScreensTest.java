/*
 * Robolectric tests that sign in as the "veo" user and drive VeoActivity: the bottom buttons and
 * menu, the review dialog's confirm and deny, pull-to-refresh against the test server, and the
 * distribution figures. Each test reads the local database through the inherited db field and, in
 * the refresh test, the inherited server. The expected names, coupons and counts depend on the
 * data those start with, so changing that data means changing these numbers.
 */
package tz.go.moh.mrcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.mancj.materialsearchbar.MaterialSearchBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tz.go.moh.mrcapp.fragments.DistributionFragment;
import tz.go.moh.mrcapp.fragments.ReviewFragment;
import tz.go.moh.mrcapp.fragments.SettingsFragment;
import tz.go.moh.mrcapp.fragments.SyncFragment;

/** The VEO/MEO's screen, reviewing entries and distribution figures. */
@RunWith(RobolectricTestRunner.class)
public class VeoScreensTest extends AppFlow {

    /**
     * If the id is not in the tree, findViewById gives null and the test fails with a
     * NullPointerException. If the view is not a TextView, the cast fails instead.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void veoActivityButtonsShowEachScreenAndMenuOpensProfileAndAbout() {
        VeoActivity veo = signInTo(VeoActivity.class, "veo", "veo-pass");
        assertTrue(AppFlow.shownFragment(veo) instanceof ReviewFragment);
        // The two arrays are parallel: clicking buttons[i] must show screens[i]. reviewButton
        // comes last, so the loop ends back on the review screen. A new button needs an entry at
        // the same index in both arrays.
        int[] buttons = {R.id.distributionButton, R.id.syncButton, R.id.settingsButton, R.id.reviewButton};
        Class<?>[] screens = {DistributionFragment.class, SyncFragment.class, SettingsFragment.class, ReviewFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            veo.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], AppFlow.shownFragment(veo).getClass());
        }
        // getNextStartedActivity takes the next intent off the queue of started activities, so
        // each assertion reads the activity started by the menu click just before it.
        shadowOf(veo).clickMenuItem(R.id.profile);
        assertEquals(ProfileActivity.class.getName(), shadowOf(veo).getNextStartedActivity().getComponent().getClassName());
        shadowOf(veo).clickMenuItem(R.id.aboutPage);
        assertEquals(AboutActivity.class.getName(), shadowOf(veo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reviewShowsClerkNameConfirmsDeniesAndSearches() {
        VeoActivity veo = signInTo(VeoActivity.class, "veo", "veo-pass");
        View review = AppFlow.shown(veo);
        RecyclerView list = review.findViewById(R.id.recyclerReviewList);
        // Before any search, two entries wait for review.
        assertEquals(2, list.getAdapter().getItemCount());

        MaterialSearchBar search = review.findViewById(R.id.review_search_bar);
        // The filter "002" leaves a single row; the last assertion of this test shows its coupon
        // is HH-002.
        AppFlow.search(search, "002");
        assertEquals(1, list.getAdapter().getItemCount());
        AppFlow.row(list, 0).findViewById(R.id.buttonReviewEntry).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("BARAKA SAID", text(dialog.getWindow().getDecorView(), R.id.nameToReview));
        assertEquals("NEEMA SAID", text(dialog.getWindow().getDecorView(), R.id.dataClerkName));
        assertEquals("1", text(dialog.getWindow().getDecorView(), R.id.maleToReview));
        assertEquals("0", text(dialog.getWindow().getDecorView(), R.id.femaleToReview));
        assertEquals("1", text(dialog.getWindow().getDecorView(), R.id.netsToReview));
        // Right after the confirm, the filtered list still holds its one row; the reload further
        // down is where the reviewed entry drops out.
        dialog.findViewById(R.id.reviewConfirm).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        AppFlow.closeSearch(search);

        // Clicking reviewButton rebuilds the review screen, so list must be looked up again. Only
        // HH-001, not yet reviewed, is left in it.
        veo.findViewById(R.id.reviewButton).performClick();
        list = AppFlow.shown(veo).findViewById(R.id.recyclerReviewList);
        assertEquals(1, list.getAdapter().getItemCount());
        AppFlow.row(list, 0).findViewById(R.id.buttonReviewEntry).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("HH-001", text(dialog.getWindow().getDecorView(), R.id.couponToReview));
        assertEquals("JUMA HASSAN", text(dialog.getWindow().getDecorView(), R.id.dataClerkName));
        dialog.findViewById(R.id.reviewDeny).performClick();
        assertEquals(0, list.getAdapter().getItemCount());

        // Once both entries have a decision, no pending review matches the coupon prefix "HH". The
        // two decisions wait to be synced, and only the confirmed coupon is checked for an issue
        // entry.
        assertEquals(0, db.getReviewEntryByCoupon("HH").size());
        assertEquals(2, db.countUnSyncedReviewedFromLocalServer());
        assertEquals(1, db.getIssueEntryByCoupon("HH-002").size());
    }

    @Test
    public void pullToRefreshSendsReviewsAndReloadsIssuesAsSynced() throws Exception {
        // The issue row checked below carries program 2 and season 3, the last two arguments given
        // here.
        Intent next = signIn("veo", "veo-pass", 2, 3);
        // After this call the review list starts empty (asserted next), so the one row seen after
        // the first pull is the one the refresh brings in.
        forget("SN-006");
        VeoActivity veo = AppFlow.start(VeoActivity.class, next);
        assertEquals(0, ((RecyclerView) AppFlow.shown(veo).findViewById(R.id.recyclerReviewList)).getAdapter().getItemCount());
        AppFlow.pullAndWait((SwipeRefreshLayout) AppFlow.shown(veo).findViewById(R.id.pullDownRefreshReviews));
        RecyclerView list = AppFlow.shown(veo).findViewById(R.id.recyclerReviewList);
        assertEquals(1, list.getAdapter().getItemCount());
        AppFlow.row(list, 0).findViewById(R.id.buttonReviewEntry).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reviewConfirm).performClick();

        // This second pull sends the confirm. The waits poll until the server's copy and the local
        // copy both carry data_flag "reviewed", since the refresh finishes off the test thread.
        AppFlow.pullAndWait((SwipeRefreshLayout) AppFlow.shown(veo).findViewById(R.id.pullDownRefreshReviews));
        AppFlow.waitFor(() -> "reviewed".equals(serverEntry("SN-006").get("data_flag").getAsString()));
        AppFlow.waitFor(() -> stored("SN-006") != null);
        assertEquals("reviewed", stored("SN-006").getData_flag());
        assertEquals(0, list.getAdapter().getItemCount());

        // The reload of issues is also asynchronous, so the test waits until exactly one issued
        // row is stored before reading it.
        AppFlow.waitFor(() -> db.getAllIssuedEntries().getCount() == 1);
        Cursor issue = db.getAllIssuedEntries();
        issue.moveToFirst();
        assertEquals(3, issue.getInt(issue.getColumnIndex("season")));
        // A data_sync of 1 is the state the test name calls synced.
        assertEquals(1, issue.getInt(issue.getColumnIndex("data_sync")));
        assertEquals(2, issue.getInt(issue.getColumnIndex("program")));
        // Closing the cursor releases it before the database is used again below.
        issue.close();

        // A download the server refuses ends the refresh as failed.
        server.failPath("programed-issue/");
        // failPath only ever adds routes, so programed-issue/ keeps failing for the rest of this
        // test as well.
        AppFlow.pullAndWait((SwipeRefreshLayout) AppFlow.shown(veo).findViewById(R.id.pullDownRefreshReviews));
        assertEquals("Refresh Failed!", AppFlow.latestSweetAlert().getTitleText());

        // A review the server refuses stays on the phone, unsynced.
        db.entryReview(stored("SN-006").getTable_id(), "denied", 0);
        server.failPath("programed-veo-entries/");
        AppFlow.pullAndWait((SwipeRefreshLayout) AppFlow.shown(veo).findViewById(R.id.pullDownRefreshReviews));
        assertEquals("Failed to Sync VEO!", AppFlow.latestSweetAlert().getTitleText());
        // The refused upload leaves that one review counted as unsynced instead of marking it
        // sent.
        assertEquals(1, db.countUnSyncedReviewedFromLocalServer());
    }

    @Test
    public void distributionShowsHouseholdsAndNetsFromLocalTables() {
        VeoActivity veo = signInTo(VeoActivity.class, "veo", "veo-pass");
        veo.findViewById(R.id.distributionButton).performClick();
        View distribution = AppFlow.shown(veo);
        // Households, nets required, nets issued and nets received are read from the local tables;
        // these four numbers follow from the data the test starts with.
        assertEquals("5", text(distribution, R.id.numberOfHouseholds));
        assertEquals("4", text(distribution, R.id.numberOfNetsRequired));
        assertEquals("2", text(distribution, R.id.numberOfNetsIssued));
        assertEquals("200", text(distribution, R.id.numberOfNetsReceived));

        // The same fragment builds its view again, as when it is detached and attached.
        Fragment shown = AppFlow.shownFragment(veo);
        // Detaching and re-attaching the same instance makes it build its view again, so the
        // figure below is read from the newly built view, not from the first one.
        veo.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        veo.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        assertEquals("200", text(shown.getView(), R.id.numberOfNetsReceived));
    }
}
