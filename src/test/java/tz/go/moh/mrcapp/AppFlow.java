package tz.go.moh.mrcapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonObject;
import com.mancj.materialsearchbar.MaterialSearchBar;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import tz.go.moh.mrcapp.models.Entry;
import tz.go.moh.mrcapp.models.Season;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;
import tz.go.moh.mrcapp.stubserver.StubServer;

/**
 * Base of the app's tests: starts the server stand-in on 127.0.0.1 before each test, points the
 * app's server setting at it, and drives the screens the way a user does.
 */
public abstract class AppFlow {

    protected StubServer server;
    /**
     * One database helper per test instance, on the application Robolectric provides.
     */
    protected final DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, and the app is pointed at its port before any screen
        // opens.
        server = new StubServer(0, Paths.get(StubServer.SEED));
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveIP("127.0.0.1");
        prefs.savePortNumber(server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, moving its clock on, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is 10 s of real time. The looper's clock moves 100 ms per round regardless.
        // The condition is checked only after the first slice, so waitFor(() -> true) just runs
        // 100 ms of posted work.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // The real sleep lets background threads, such as network replies, deliver before
                // the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The login screen once its programs have loaded. */
    public LoginActivity openLogin() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Spinner programs = login.findViewById(R.id.program_selector);
        // A count above 1 means programs arrived beyond the first item.
        waitFor(() -> programs.getCount() > 1);
        return login;
    }

    /** Picks the program at this spinner position and the season with this id, as a user does. */
    public static void pick(LoginActivity login, int programPosition, int seasonId) {
        Spinner programs = login.findViewById(R.id.program_selector);
        programs.setSelection(programPosition);
        Spinner seasons = login.findViewById(R.id.season_selector);
        // Seasons load only after a program is chosen, so this waits for them first.
        waitFor(() -> seasons.getCount() > 1);
        // Seasons are matched by id, not position. Every item, position 0 included, is cast to
        // Season. If no id matches, the selection is left as it was.
        for (int i = 0; i < seasons.getCount(); i++) {
            if (((Season) seasons.getItemAtPosition(i)).getId() == seasonId) {
                seasons.setSelection(i);
            }
        }
        // This lets the selection listeners run before the caller goes on.
        waitFor(() -> true);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs in with program 1, season 1 and waits for the screen the app opens next. */
    public Intent signIn(String username, String password) {
        // The first 1 is a spinner position and the second is a season id.
        return signIn(username, password, 1, 1);
    }

    public Intent signIn(String username, String password, int programPosition, int seasonId) {
        return signIn(openLogin(), username, password, programPosition, seasonId);
    }

    /** Signs in on this login screen once its programs have loaded. */
    public static Intent signIn(LoginActivity login, String username, String password, int programPosition, int seasonId) {
        Spinner programs = login.findViewById(R.id.program_selector);
        waitFor(() -> programs.getCount() > 1);
        pick(login, programPosition, seasonId);
        type(login, R.id.userUsername, username);
        type(login, R.id.userPassword, password);
        login.findViewById(R.id.signIn).performClick();
        // A one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes the intent, so a second call would not return it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs in and starts the screen the app opened. */
    public <T extends Activity> T signInTo(Class<T> screen, String username, String password) {
        return start(screen, signIn(username, password));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent next) {
        // This fails if the app opened a different screen from the one expected.
        assertTrue(next.getComponent().getClassName().equals(screen.getName()));
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        // The sign-in screen's messages (LENGTH_LONG) run out first: material's SnackbarManager holds
        // a snackbar queued behind another one only weakly, so a GC could drop it before it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    /** The view of the fragment the screen shows in its container. */
    public static View shown(AppCompatActivity activity) {
        return shownFragment(activity).getView();
    }

    public static Fragment shownFragment(AppCompatActivity activity) {
        // Pending fragment transactions run first. The result is null if the container holds no
        // fragment, and then shown throws.
        waitFor(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.relative_container);
    }

    /** Whether a TextView under root shows exactly this text. */
    public static boolean showsText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Pulls the list down, as the user's swipe does. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener is read from SwipeRefreshLayout's private field, so renaming that field in
        // the library makes this throw NoSuchFieldException. Calling onRefresh directly does not
        // set the refreshing state; only the app's listener can.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Pulls the list down and waits until the refresh has ended. */
    public static void pullAndWait(SwipeRefreshLayout layout) throws Exception {
        pullToRefresh(layout);
        // If the app's listener never sets refreshing, this returns after one slice.
        waitFor(() -> !layout.isRefreshing());
    }

    /** Stores a household the clerk registered on this phone and has not synced yet. */
    protected void addUnsyncedEntry(String number) {
        db.addEntry(0, 2, 1, number, "Household " + number, "0",
                2, 1, "Asha Mwita", 1, 0, "saved", 1, 1, 0, 0, 0, 0);
    }

    /** Removes the local row of this household, as on a phone that has not downloaded it yet. */
    protected void forget(String number) {
        // Only the entry row is deleted; no other table is touched.
        db.getWritableDatabase().delete(DatabaseManager.TABLE_ENTRY, "house_hold_number = ?", new String[]{number});
    }

    /** Types into the search bar stand-in and presses the keyboard's search key. */
    public static void search(MaterialSearchBar bar, String text) {
        // Child 0 of the bar is taken as its text field and child 1 as its close button.
        EditText field = (EditText) bar.getChildAt(0);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    public static void closeSearch(MaterialSearchBar bar) {
        bar.getChildAt(1).performClick();
    }

    public static View row(RecyclerView list, int position) {
        waitFor(() -> true);
        // A row that is not laid out has no view holder, and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The stand-in's entry with this household number, or null. */
    protected JsonObject serverEntry(String number) {
        // Entries are matched on house_hold_number as a string, and the first match is returned.
        return server.rows("entries").stream()
                .filter(row -> row.get("house_hold_number").getAsString().equals(number))
                .findFirst().orElse(null);
    }

    /** The local entry with this household number, or null. */
    protected Entry stored(String number) {
        // The columns are read by position in getAllEntries' order, 0 to 18. If two rows share the
        // number, the last one wins.
        Cursor cursor = db.getAllEntries();
        Entry found = null;
        while (cursor.moveToNext()) {
            if (number.equals(cursor.getString(4))) {
                found = new Entry(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7),
                        cursor.getInt(8), cursor.getString(9), cursor.getInt(10), cursor.getString(11),
                        cursor.getString(12), cursor.getInt(13), cursor.getInt(14), cursor.getInt(15),
                        cursor.getInt(16), cursor.getInt(17), cursor.getInt(18));
            }
        }
        cursor.close();
        return found;
    }

    public static SweetAlertDialog latestSweetAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This is null when the latest dialog is of another type.
        return dialog instanceof SweetAlertDialog ? (SweetAlertDialog) dialog : null;
    }
}
