/*
 * Shows the installed app version under a toolbar whose back arrow closes the screen, and handles
 * the app-bar menu for profile, about and logout. Logout is gated twice: a network connection is
 * required, and the local database must report zero unsynced entries. If entries are pending, the
 * sync screen is swapped in and a warning is shown instead. The static logout routine sends the
 * stored token to the server. onStart sends the user back to the login screen when the stored
 * session flags show neither a login nor a data-clerk role.
 */
package tz.go.moh.mrcapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tz.go.moh.mrcapp.apis.ServerClient;
import tz.go.moh.mrcapp.fragments.SyncFragment;
import tz.go.moh.mrcapp.network.NetworkManager;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AboutActivity extends AppCompatActivity {

    TextView appVersion;
    public DatabaseManager databaseManager;
    ProgressDialog progressDialog;
    /**
     * Holds the last count read by getTotalSyncCount, so it is only current right after a logout
     * attempt.
     */
    public int countUnSynced;
    public Toolbar toolbar;
    /**
     * Built once in onCreate as "Token <key>" from the token stored at login.
     */
    public Map<String, String> publicTokenHeader = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the global default font configuration before the layout below is inflated.
        CalligraphyConfig.initDefault(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("font/Avenir_Book.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build());

        setContentView(R.layout.activity_about);

        databaseManager = new DatabaseManager(AboutActivity.this);

        appVersion = findViewById(R.id.appVersion);
        progressDialog = new ProgressDialog(this);

        // Requires a saved token, because the key is read straight from the result of getToken().
        publicTokenHeader.put("Authorization", "Token " + SharedPrefManager.getInstance(AboutActivity.this).getToken().getKey());

        toolbar = findViewById(R.id.main_page_tool_bar);
        setSupportActionBar(toolbar);

        // requireNonNull throws at once if no action bar was set up, and the two calls after it
        // reuse the same bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("About");
        // The up arrow only finishes this activity, which returns to whichever screen opened it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Stays empty if the package lookup fails, so the label then reads "Version ".
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion.setText("Version " + versionName);


        // Redirects only when both flags are false, so a session that is logged in or marked as
        // data clerk stays here. The cleared task drops this screen from the back stack, so Back
        // cannot return to it.
        if (!SharedPrefManager.getInstance(AboutActivity.this).isLoggedIn() && !SharedPrefManager.getInstance(AboutActivity.this).isDataClerk()) {

            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored, and every item, matched or not, is reported as handled
        // by returning true.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.logoutBtn) {
            // The count is read before the network check. With the network on, a count of 0 lets
            // logout proceed, and any positive count blocks it; for example, 3 pending entries
            // show the sync screen and a warning. A negative count matches neither branch and
            // nothing happens.
            int countDataToBeSynced = getTotalSyncCount();
            boolean connectedToNetwork = NetworkManager.checkNetworkConnection(this);
            if (connectedToNetwork) {
                if (countDataToBeSynced == 0) {
                    logout(this, progressDialog, databaseManager);
                } else if (countDataToBeSynced > 0) {

                    // Replaces whatever is in relative_container with the sync screen, so pending
                    // data can be pushed before the user retries.
                    displayFragment(new SyncFragment());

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

            new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("About")
                    .setContentText("You are already in the About Page")
                    .show();
        }
        return true;
    }

    /**
     * Local data is cleared only after the server accepts the logout. On an error response or a
     * failure the session and database stay as they were. MainActivity logs out through it too.
     */
    static void logout(final AppCompatActivity activity, final ProgressDialog progressDialog, final DatabaseManager databaseManager) {

        // The bare key is passed as the logout argument, not as the "Token <key>" header map that
        // the profile request uses.
        String token = SharedPrefManager.getInstance(activity.getApplicationContext()).getToken().getKey();

        Call<ResponseBody> call = ServerClient.getInstance().getApi().logout(token);

        progressDialog.setTitle("Logging Out");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        // Touching outside the dialog cannot close it, so only the callbacks below dismiss it.
        progressDialog.show();

        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so they can update dialogs and start activities.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {

                    // Preferences are cleared first, then the database. The login screen then
                    // starts in a new cleared task, so no logged-in screen stays reachable with
                    // Back.
                    SharedPrefManager.getInstance(activity.getApplicationContext()).cleanData();
                    databaseManager.clearDB();

                    progressDialog.dismiss();

                    Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();

                } else {
                    progressDialog.dismiss();
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Logout Unsuccessful!")
                            .setContentText("Unable to Logout.")
                            .show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Logout Failed")
                        .setContentText("Unable to Logout")
                        .show();
            }
        });
    }

    /**
     * commit() schedules the replace instead of running it at once, so the fragment appears after
     * the menu handler returns.
     */
    private void displayFragment(Fragment fragment) {

        FragmentManager fmManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fmManager.beginTransaction();
        fragmentTransaction.replace(R.id.relative_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Queries the database on every call and keeps the result in countUnSynced.
     */
    private int getTotalSyncCount() {
        countUnSynced = databaseManager.countUnSyncedEntries();
        return countUnSynced;
    }
}
