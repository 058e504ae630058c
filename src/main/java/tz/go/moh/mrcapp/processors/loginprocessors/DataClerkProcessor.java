/*
 * The chain is driven by callbacks. initLoadingData starts getStations, and each step's success
 * handler stores every item of its response and then starts the next step. So steps never overlap,
 * and each one runs only after the one before it has succeeded. One ProgressDialog is reused for
 * every step, with its message replaced each time. It is dismissed before any retry dialog or
 * failure alert and before MainActivity opens. The header, program and season given to the
 * constructor are used across the whole chain.
 */
package tz.go.moh.mrcapp.processors.loginprocessors;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tz.go.moh.mrcapp.MainActivity;
import tz.go.moh.mrcapp.R;
import tz.go.moh.mrcapp.apis.ServerClient;
import tz.go.moh.mrcapp.models.Entry;
import tz.go.moh.mrcapp.models.Station;
import tz.go.moh.mrcapp.models.VillageIssueSetting;
import tz.go.moh.mrcapp.models.VillageRegistrationSetting;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

/**
 * Loads a data clerk's data from the server into the local database in a fixed chain: stations,
 * then the clerk's entries, then village registration settings, then village issue settings, then
 * opens MainActivity. As in VeoProcessor, an error response offers Retry or Cancel for that step,
 * and a transport failure or Cancel clears the stored session and the local database.
 */
public class DataClerkProcessor {
    /**
     * Log tag for the per-item load results written by report.
     */
    private static final String LOG = "DataClerkLoginHelper";
    /**
     * Request headers, sent unchanged with every call in the chain.
     */
    Map<String, String> header;
    Context context;
    ProgressDialog progressDialog;
    DatabaseManager databaseManager;
    /**
     * Parent view for the snackbars that report shows.
     */
    RelativeLayout rootLayout;
    /**
     * The program and season ids the clerk signed in with. They go into the entries request and
     * are saved with each returned entry.
     */
    int program;
    int season;

    public DataClerkProcessor(Map<String, String> header, Context context, ProgressDialog progressDialog, RelativeLayout rootLayout, int program, int season) {
        this.header = header;
        this.context = context;
        this.progressDialog = progressDialog;
        this.rootLayout = rootLayout;
        this.program = program;
        this.season = season;
        // The processor keeps its own DatabaseManager, used for every insert and, on cancel or
        // failure, for clearing.
        this.databaseManager = new DatabaseManager(this.context);
    }

    /**
     * Returns at once. Every step runs asynchronously, and the rest of the chain is started from
     * the callbacks.
     */
    public void initLoadingData() {
        getStations();
    }

    private void showProgress(String message) {
        progressDialog.setMessage(message);
        // Touches outside the dialog do not dismiss it, so it stays up while a request is pending.
        // Calling this on an already showing dialog just replaces its message.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Called once per item, so a list of n stations gives n log lines and n snackbars. Each new
     * snackbar replaces the one before, so usually only the last result stays on screen.
     */
    private void report(boolean inserted, String what) {
        Log.d(LOG, (inserted ? "Loaded " : "Failed to load ") + what);
        Snackbar.make(rootLayout, inserted ? "Successfully Loaded " + what + "." : "Failed to Load " + what + ".", Snackbar.LENGTH_LONG).show();
    }

    //===================== GET STATIONS FROM SERVER API ========================/
    private void getStations() {
        showProgress("Loading Stations, Please wait...");
        ServerClient.getInstance().getApi().getStations(header).enqueue(new Callback<List<Station>>() {
            @Override
            public void onResponse(@NonNull Call<List<Station>> call, @NonNull Response<List<Station>> response) {
                if (response.isSuccessful()) {
                    // An empty list stores nothing and still moves on to the entries step. A
                    // failed insert is reported but does not stop the chain.
                    for (Station station : response.body()) {
                        report(databaseManager.addStationsFromServer(station), "Stations");
                    }
                    getDataClerkEntries();
                } else {
                    showRetryDialog("Stations not loaded, Please Retry.", new Runnable() {
                        @Override
                        public void run() {
                            getStations();
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Station>> call, @NonNull Throwable t) {
                // No response at all, for example with no network. This branch offers no retry;
                // onLoadingFailed clears the session and the local data at once. The other steps
                // handle failure the same way.
                onLoadingFailed("Failed to Load Stations!\n Login again!");
            }
        });
    }

    //===================== GET DATA CLERK PROGRAM ENTRIES FROM SERVER API ========================/
    private void getDataClerkEntries() {
        showProgress("Loading Entries, Please wait...");
        // program and season go into the request, and the same values are saved with each returned
        // entry below.
        ServerClient.getInstance().getApi().getProgramedEntries(header, program, season).enqueue(new Callback<List<Entry>>() {
            @Override
            public void onResponse(@NonNull Call<List<Entry>> call, @NonNull Response<List<Entry>> response) {
                if (response.isSuccessful()) {
                    // Stored as synced (1), under the program and season the clerk signed in with.
                    for (Entry entry : response.body()) {
                        report(databaseManager.addEntryFromServer(entry.getId(), entry.getUser(), entry.getStation(),
                                entry.getHouse_hold_number(), entry.getHouse_hold_name(), entry.getHouse_hold_mob_number(),
                                entry.getTotal_number_of_male(), entry.getTotal_number_of_female(), entry.getVeo_or_meo_name(),
                                entry.getVeo_id(), 1, entry.getData_flag(), program, season, entry.getSpecial_groups(),
                                entry.getElderly(), entry.getOrphan(), entry.getDisabled()), "Entries");
                    }
                    getVillageRegistrationSettings();
                } else {
                    showRetryDialog("Entries not loaded, Please Retry.", new Runnable() {
                        @Override
                        public void run() {
                            getDataClerkEntries();
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Entry>> call, @NonNull Throwable t) {
                onLoadingFailed("Failed to Load Entries!\n Login again!");
            }
        });
    }

    //===================== GET VILLAGE REGISTRATION SETTINGS FROM SERVER API ========================/
    private void getVillageRegistrationSettings() {
        showProgress("Loading Registration Settings, Please wait...");
        ServerClient.getInstance().getApi().getVillageRegistrationSetting(header).enqueue(new Callback<List<VillageRegistrationSetting>>() {
            @Override
            public void onResponse(@NonNull Call<List<VillageRegistrationSetting>> call, @NonNull Response<List<VillageRegistrationSetting>> response) {
                if (response.isSuccessful()) {
                    for (VillageRegistrationSetting setting : response.body()) {
                        // Each setting is stored as its village id with the date_from and date_to
                        // strings as received.
                        report(databaseManager.addVillageRegistrationSettingsFromServer(setting.getVillage(),
                                setting.getDate_from(), setting.getDate_to()), "Registration Settings");
                    }
                    getVillageIssueSettings();
                } else {
                    showRetryDialog("Registration Settings not loaded, Please Retry.", new Runnable() {
                        @Override
                        public void run() {
                            getVillageRegistrationSettings();
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<VillageRegistrationSetting>> call, @NonNull Throwable t) {
                onLoadingFailed("Failed to Load Registration Settings!\n Login again!");
            }
        });
    }

    //===================== GET VILLAGE ISSUE SETTINGS FROM SERVER API ========================/
    private void getVillageIssueSettings() {
        showProgress("Loading Issue Settings, Please wait...");
        ServerClient.getInstance().getApi().getVillageSetting(header).enqueue(new Callback<List<VillageIssueSetting>>() {
            @Override
            public void onResponse(@NonNull Call<List<VillageIssueSetting>> call, @NonNull Response<List<VillageIssueSetting>> response) {
                if (response.isSuccessful()) {
                    for (VillageIssueSetting setting : response.body()) {
                        // Issue windows are stored the same way, with the issue start and end
                        // dates.
                        report(databaseManager.addVillageSettingsFromServer(setting.getVillage(),
                                setting.getIssue_date_from(), setting.getIssue_date_to()), "Issue Settings");
                    }

                    // As in VeoProcessor, the delay leaves time for the snackbars; NEW_TASK with
                    // CLEAR_TASK keeps Back from returning to the login screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed only when MainActivity is about to start, so the last
                            // message stays visible through the delay.
                            progressDialog.dismiss();
                            Intent intent = new Intent(context, MainActivity.class);
                            // NEW_TASK also lets the start succeed when the stored context is not
                            // an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    }, 2000);
                } else {
                    showRetryDialog("Issue Settings not loaded, Please Retry.", new Runnable() {
                        @Override
                        public void run() {
                            getVillageIssueSettings();
                        }
                    });
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<VillageIssueSetting>> call, @NonNull Throwable t) {
                onLoadingFailed("Failed to Load Issue Settings!\n Login again!");
            }
        });
    }

    /**
     * An error response: Retry repeats only the step that failed, Cancel ends the session.
     */
    private void showRetryDialog(String message, final Runnable retry) {
        // The progress dialog is dismissed first so it does not cover the retry dialog. A retry
        // shows it again through that step's showProgress call.
        progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Retry!");
        builder.setMessage(message);
        // Back and outside touches cannot close the dialog, so the chain only continues or ends
        // through one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reruns only the step that failed. Items stored by earlier steps stay in the
                // database.
                retry.run();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelButtonClicked();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // The buttons are coloured only after show, because getButton returns them once the dialog
        // has been created and shown.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Shows the error and clears everything at once. Unlike an error response, a transport failure
     * gives no retry, and the alert text asks the user to log in again.
     */
    private void onLoadingFailed(String message) {
        progressDialog.dismiss();
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Failure!")
                .setContentText(message)
                .show();
        onCancelButtonClicked();
    }

    /**
     * Clears SharedPrefManager's stored data and the local database, including everything earlier
     * steps had stored, so nothing from a partial load is kept.
     */
    private void onCancelButtonClicked() {
        SharedPrefManager.getInstance(context).cleanData();
        databaseManager.clearDB();
    }
}
