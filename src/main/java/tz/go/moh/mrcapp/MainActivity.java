/*
 * Hosts the data clerk's work area. onCreate sets the default font and creates a DatabaseManager
 * and a ProgressDialog, which the logout path uses. It then lets setUpScreen build the layout and
 * puts the stored username in the toolbar. Each button swaps a fragment class into
 * relative_container through displayFragment. Subclasses such as VeoActivity override setUpScreen
 * to use another layout and other buttons while keeping this toolbar, menu and logout check.
 * setUpScreen must set the content view before the toolbar lookup, since main_page_tool_bar is
 * found in that layout.
 */
package tz.go.moh.mrcapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import tz.go.moh.mrcapp.fragments.AddEntryFragment;
import tz.go.moh.mrcapp.fragments.HomeAddFragment;
import tz.go.moh.mrcapp.fragments.IssueFragment;
import tz.go.moh.mrcapp.fragments.SettingsFragment;
import tz.go.moh.mrcapp.fragments.SyncFragment;
import tz.go.moh.mrcapp.network.NetworkManager;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The data clerk's screen: buttons show the entries list, the registration form, issuing, sync and
 * settings in the container; the app-bar menu opens the profile and about pages and logs out, as
 * in AboutActivity.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Created once per activity in onCreate. The logout path uses it to count unsynced entries and
     * passes it, with progressDialog, to AboutActivity.logout.
     */
    public DatabaseManager databaseManager;
    ProgressDialog progressDialog;
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets Avenir Book as Calligraphy's default font, with R.attr.fontPath as the attribute a
        // view can use to name another font. This runs before setUpScreen inflates the layout.
        CalligraphyConfig.initDefault(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("font/Avenir_Book.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build());

        databaseManager = new DatabaseManager(this);
        progressDialog = new ProgressDialog(this);

        setUpScreen();

        toolbar = findViewById(R.id.main_page_tool_bar);
        setSupportActionBar(toolbar);
        // The title is the stored user's username, so this screen expects login to have stored a
        // user before it opens.
        getSupportActionBar().setTitle(SharedPrefManager.getInstance(this).getUser().getUsername());
    }

    /**
     * Sets the layout and what each button shows; the first fragment is shown on a fresh start.
     */
    protected void setUpScreen() {
        setContentView(R.layout.activity_main);
        showOnClick(R.id.entriesButton, HomeAddFragment.class);
        showOnClick(R.id.addButton, AddEntryFragment.class);
        showOnClick(R.id.issuesButton, IssueFragment.class);
        showOnClick(R.id.syncButton, SyncFragment.class);
        showOnClick(R.id.settingsButton, SettingsFragment.class);
        // After a recreation such as a rotation, the fragment manager restores the last shown
        // fragment into the container. findFragmentById is then non-null and the default is not
        // added on top of it. On a fresh start it is null, and the entries list is shown.
        if (getSupportFragmentManager().findFragmentById(R.id.relative_container) == null) {
            displayFragment(HomeAddFragment.class);
        }
    }

    /**
     * Each click creates a new instance of the given class, so a fragment's on-screen state is not
     * kept between visits.
     */
    protected void showOnClick(int buttonId, final Class<? extends Fragment> fragment) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(fragment);
            }
        });
    }

    /**
     * replace removes whatever fragment is in relative_container and adds the new one. The
     * transaction is not added to the back stack, so Back leaves the activity instead of returning
     * to the previous fragment.
     */
    protected void displayFragment(Class<? extends Fragment> fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.relative_container, fragment, null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Logout needs a network and nothing unsynced, since a successful logout wipes the local
        // database; the logout itself is AboutActivity's.
        if (item.getItemId() == R.id.logoutBtn) {
            if (NetworkManager.checkNetworkConnection(this)) {
                if (databaseManager.countUnSyncedEntries() == 0) {
                    AboutActivity.logout(this, progressDialog, databaseManager);
                } else {
                    // Switches to the sync screen so the clerk can send the pending entries before
                    // trying to log out again.
                    displayFragment(SyncFragment.class);
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Logout Warning!")
                            .setContentText("Logout Failed, please sync data first.")
                            .show();
                }
            } else {
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Network Error!")
                        .setContentText("Logout Failed, please activate network first")
                        .show();
            }

        } else if (item.getItemId() == R.id.profile) {
            startActivity(new Intent(this, ProfileActivity.class));

        } else if (item.getItemId() == R.id.aboutPage) {
            startActivity(new Intent(this, AboutActivity.class));
        }
        // Returns true for every item, including ones not matched above, so each selection is
        // treated as handled.
        return true;
    }
}
