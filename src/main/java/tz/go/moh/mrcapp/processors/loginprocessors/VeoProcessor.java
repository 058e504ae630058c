/*
 * Runs a post-login download chain that pulls four data sets from the server and stores each row
 * in the local SQLite store through DatabaseManager, then opens VeoActivity. initLoadingData
 * starts the chain, and each stage starts the next one only from its successful response callback:
 * entries, then issued entries, then distribution data, then users. One ProgressDialog is shared
 * by all stages; each stage resets its message and shows it again. An unsuccessful HTTP response
 * offers a Retry of that stage alone, while a network failure ends the chain. Both Cancel and
 * failure end in onCancelButtonClicked.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tz.go.moh.mrcapp.R;
import tz.go.moh.mrcapp.VeoActivity;
import tz.go.moh.mrcapp.apis.ServerClient;
import tz.go.moh.mrcapp.models.Entry;
import tz.go.moh.mrcapp.models.IssueEntry;
import tz.go.moh.mrcapp.models.VeoUsers;
import tz.go.moh.mrcapp.models.servermodels.ServerDistributionData;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

/**
 * Holds the request headers, the UI handles and the program/season filter for one download run; a
 * new instance is expected per login.
 */
public class VeoProcessor {
    private static final String LOG = "VEOLoginHelper";
    /**
     * Request headers passed unchanged to all four API calls.
     */
    Map<String, String> header;
    Context context;
    ProgressDialog progressDialog;
    DatabaseManager databaseManager;
    RelativeLayout rootLayout;
    /**
     * Program and season are sent only with the entries and issued-entries requests; the entries
     * rows are also stored with these values.
     */
    int program;
    int season;

    /**
     * The DatabaseManager is built here from the same context, so every stage writes through one
     * instance. The progress dialog and root layout must belong to a visible screen, because
     * alerts and snackbars are attached to them.
     */
    public VeoProcessor(Map<String, String> header, Context context, ProgressDialog progressDialog, RelativeLayout rootLayout, int program, int season) {
        this.header = header;
        this.context = context;
        this.progressDialog = progressDialog;
        this.rootLayout = rootLayout;
        this.program = program;
        this.season = season;
        this.databaseManager = new DatabaseManager(this.context);
    }

    /**
     * Each of these lists is replaced with a new list when its response arrives, so it holds only
     * the latest server copy for that stage.
     */
    ArrayList<Entry> veoEntriesFromDb = new ArrayList<>();
    ArrayList<IssueEntry> issuedEntriesFromDb = new ArrayList<>();
    ArrayList<ServerDistributionData> distributionDataList = new ArrayList<>();
    ArrayList<VeoUsers> veoUsersArrayList = new ArrayList<>();


    /**
     * Public entry point; everything after this call runs asynchronously in Retrofit callbacks.
     */
    public void initLoadingData() {
        getVEOEntries();
    }

    //===================== GET VEO PROGRAM ENTRIES FROM SERVER API ========================/
    private void getVEOEntries() {
        // Touches outside the dialog are ignored, so it stays up while the request is pending.
        progressDialog.setMessage("Loading Entries, Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The request is filtered by the constructor's program and season; enqueue runs it off the
        // calling thread and reports back through the callback.
        Call<List<Entry>> entriesCall = ServerClient.getInstance().getApi().getProgramedVEOEntries(header, program, season);
        entriesCall.enqueue(new Callback<List<Entry>>() {
            @Override
            public void onResponse(@NonNull Call<List<Entry>> call, @NonNull Response<List<Entry>> response) {
                if (response.isSuccessful()) {

                    // The response body is copied before the loop; the loop then reads each row
                    // back from this copy by index.
                    veoEntriesFromDb = new ArrayList<>(response.body());
                    // Every returned row is inserted separately. A fixed 1 is passed in the same
                    // argument position for every row, and program and season come from this
                    // processor rather than from the row.
                    for (int i = 0; i < response.body().size(); i++) {
                        //insert into sqlite table
                        boolean isInserted = databaseManager.addEntryFromServer(veoEntriesFromDb.get(i).getId(), veoEntriesFromDb.get(i).getUser(), veoEntriesFromDb.get(i).getStation(), veoEntriesFromDb.get(i).getHouse_hold_number(), veoEntriesFromDb.get(i).getHouse_hold_name(), veoEntriesFromDb.get(i).getHouse_hold_mob_number(), veoEntriesFromDb.get(i).getTotal_number_of_male(),
                                veoEntriesFromDb.get(i).getTotal_number_of_female(), veoEntriesFromDb.get(i).getVeo_or_meo_name(), veoEntriesFromDb.get(i).getVeo_id(), 1, veoEntriesFromDb.get(i).getData_flag(), program, season, veoEntriesFromDb.get(i).getSpecial_groups(),
                                veoEntriesFromDb.get(i).getElderly(), veoEntriesFromDb.get(i).getOrphan(), veoEntriesFromDb.get(i).getDisabled());
                        // The outcome is reported per row, so a list of, say, 3 rows triggers 3
                        // log lines and 3 snackbars. A failed insert does not stop the loop or the
                        // chain.
                        if (isInserted) {
                            Log.d(LOG, String.valueOf(veoEntriesFromDb));
                            Snackbar.make(rootLayout, "Successfully Loaded Entries.", Snackbar.LENGTH_LONG).show();
                        } else {
                            Log.d(LOG, "Failed to load entries");
                            Snackbar.make(rootLayout, "Failed to Load Entries.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                    // The dialog is dismissed here and shown again by the next stage with its own
                    // message.
                    progressDialog.dismiss();

                    getIssuedEntries();

                } else {
                    // A non-2xx response is treated as recoverable, so the user is given a choice
                    // instead of ending the run.
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle("Retry!");
                    builder.setMessage("Entries not loaded, Please Retry.");
                    // Back-press cannot dismiss the dialog, so the only ways out are Retry or
                    // Cancel.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry repeats only this request; rows saved by earlier attempts are
                            // not removed first.
                            getVEOEntries();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onCancelButtonClicked();
                        }
                    });

                    // The dialog must be shown before its buttons are coloured, because getButton
                    // does not return the buttons until the dialog has been created and shown.
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
                    dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Entry>> call, @NonNull Throwable t) {
                // A transport-level failure offers no retry: the error alert is shown and the
                // cleanup runs at once.
                progressDialog.dismiss();
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Failure!")
                        .setContentText("Failed to Load Entries!\n Login again!")
                        .show();
                onCancelButtonClicked();
            }
        });
    }


    //===================== GET VEO PROGRAM ISSUED ENTRIES FROM SERVER API ========================/
    private void getIssuedEntries() {
        // The dialog was left open by the entries stage's dismiss-and-continue path; show here
        // brings it back with the new message.
        progressDialog.setMessage("Loading Issue Entries, Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // This stage uses the same program and season filter as the entries stage.
        Call<List<IssueEntry>> issueEntryCall = ServerClient.getInstance().getApi().getProgramedIssuedEntries(header, program, season);
        issueEntryCall.enqueue(new Callback<List<IssueEntry>>() {
            @Override
            public void onResponse(@NonNull Call<List<IssueEntry>> call, @NonNull Response<List<IssueEntry>> response) {
                if (response.isSuccessful()) {
                    issuedEntriesFromDb = new ArrayList<>(response.body());
                    // Unlike the entries stage, the season and program stored for each row come
                    // from the row itself, not from this processor. The constant 1 is passed in
                    // its own argument slot.
                    for (int i = 0; i < response.body().size(); i++) {
                        //insert into sqlite table
                        boolean isInserted = databaseManager.addIssuedFromServer(issuedEntriesFromDb.get(i).getId(), issuedEntriesFromDb.get(i).getNo_of_males(), issuedEntriesFromDb.get(i).getNo_of_females(), issuedEntriesFromDb.get(i).getEntry(),
                                issuedEntriesFromDb.get(i).getSeason(), 1, issuedEntriesFromDb.get(i).getProgram());
                        if (isInserted) {
                            Log.d(LOG, String.valueOf(issuedEntriesFromDb));
                            Snackbar.make(rootLayout, "Successfully Loaded Entries.", Snackbar.LENGTH_LONG).show();
                        } else {
                            Log.d(LOG, "Failed to load entries");
                            Snackbar.make(rootLayout, "Failed to Load Entries.", Snackbar.LENGTH_LONG).show();
                        }
                    }

                    // The progress dialog is not dismissed on this success path.
                    // getDistributionData replaces its message and calls show on the dialog that
                    // is already visible.
                    getDistributionData();

                } else {
                    // The retry dialog for this stage follows the same pattern as the entries
                    // stage, but Retry reruns only getIssuedEntries.
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle("Retry!");
                    builder.setMessage("Issue Entries not loaded, Please Retry.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getIssuedEntries();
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

                    dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
                    dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<IssueEntry>> call, @NonNull Throwable t) {
                // As with entries, a network failure ends the chain here and nothing after this
                // stage runs.
                progressDialog.dismiss();
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Failure!")
                        .setContentText("Failed to Load Issue Entries!\n Login again!")
                        .show();
                onCancelButtonClicked();
            }
        });


    }

    /**
     * Third stage; it downloads distribution records and saves them before moving on to the user
     * list.
     */
    private void getDistributionData() {

        progressDialog.setMessage("Loading Distribution Data, Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Only the headers are sent, so this request is not filtered by program or season.
        Call<List<ServerDistributionData>> distributionDataCall = ServerClient.getInstance().getApi().getDistributionData(header);
        distributionDataCall.enqueue(new Callback<List<ServerDistributionData>>() {

            @Override
            public void onResponse(@NonNull Call<List<ServerDistributionData>> call, @NonNull Response<List<ServerDistributionData>> response) {
                if (response.isSuccessful()) {
                    distributionDataList = new ArrayList<>(response.body());
                    // Each record is saved with its id, receipt details,
                    // invoiced/returned/delivered quantities, invoice item total and village id as
                    // returned by the server.
                    for (int i = 0; i < response.body().size(); i++) {
                        //insert into sqlite table
                        boolean isInserted = databaseManager.addDistributionFromServer(distributionDataList.get(i).getId(), distributionDataList.get(i).getReceivedBy(), distributionDataList.get(i).getReceivedDate(),
                                distributionDataList.get(i).getQuantityInvoiced(), distributionDataList.get(i).getQuantityReturned(), distributionDataList.get(i).getQuantityDelivered(), distributionDataList.get(i).getTotalInvoiceItem(), distributionDataList.get(i).getVillageId());

                        if (isInserted) {
                            // The success log names the individual record, unlike the first two
                            // stages, which log the whole list.
                            Log.d(LOG, "distribution Data Inserted Successfully" + distributionDataList.get(i).toString());
                            Snackbar.make(rootLayout, "Successfully Loaded Distribution Data.", Snackbar.LENGTH_LONG).show();
                        } else {
                            Log.d(LOG, "Failed to Load Distribution Data");
                            Snackbar.make(rootLayout, "Failed to Distribution Data.", Snackbar.LENGTH_LONG).show();
                        }
                    }

                    // The next stage starts even if some inserts in this loop failed.
                    getVEOUsers();

                } else {
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);


                    builder.setTitle("Retry!");
                    builder.setMessage("Distribution Data was not loaded, Please Retry.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reruns only the distribution request; the entries and issued
                            // entries already saved are left as they are.
                            getDistributionData();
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

                    dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
                    dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ServerDistributionData>> call, @NonNull Throwable t) {
                // The failure path dismisses the dialog and runs the cleanup without offering a
                // retry.
                progressDialog.dismiss();
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Failure!")
                        .setContentText("Failed to Load Distribution Data!\n Login again!")
                        .show();
                onCancelButtonClicked();

            }
        });

    }

    /**
     * Last stage; a successful response here is the only path that opens VeoActivity.
     */
    private void getVEOUsers() {

        progressDialog.setMessage("Loading Village Data, Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Like the distribution request, this call sends only the headers.
        Call<List<VeoUsers>> veoUsersCall = ServerClient.getInstance().getApi().getVeoUsers(header);
        veoUsersCall.enqueue(new Callback<List<VeoUsers>>() {

            @Override
            public void onResponse(@NonNull Call<List<VeoUsers>> call, @NonNull Response<List<VeoUsers>> response) {
                if (response.isSuccessful()) {
                    // Each server object is copied into a new VeoUsers holding only id, role,
                    // first and last name and the data-clerk flag before it is inserted.
                    veoUsersArrayList = new ArrayList<>(response.body());
                    for (int i = 0; i < response.body().size(); i++) {
                        //insert into sqlite table
                        VeoUsers veoUser = new VeoUsers(veoUsersArrayList.get(i).getId(), veoUsersArrayList.get(i).getRole_for(),
                                veoUsersArrayList.get(i).getFirst_name(), veoUsersArrayList.get(i).getLast_name(), veoUsersArrayList.get(i).isIs_data_clerk());
                        // This insert takes the whole model object rather than separate fields as
                        // the other stages do.
                        boolean isInserted = databaseManager.addVEOUsersFromServer(veoUser);
                        if (isInserted) {//successful insertion
                            // The full list is logged on every successful insert, so n users
                            // produce n copies of the whole list in the log.
                            Log.e("VEO_USERS", "ArrayList DATA:: " + veoUsersArrayList);
                            Snackbar.make(rootLayout, "Successfully Loaded Users: " + veoUser, Snackbar.LENGTH_LONG).show();
                        } else {
                            Log.d(LOG, "Failed to load users");
                            Snackbar.make(rootLayout, "Failed to Load Users.", Snackbar.LENGTH_LONG).show();

                        }
                    }

                    // The Handler has no explicit Looper, so it uses the calling thread's Looper,
                    // which is the main thread for Retrofit callbacks on Android. The screen
                    // switch is delayed by 2000 ms, two seconds after the last row is processed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss(); // close the progress dialog before opening the VEO screen
                            Intent intent = new Intent(context, VeoActivity.class);
                            // CLEAR_TASK with NEW_TASK removes the existing task's activities, so
                            // Back from VeoActivity does not return to the screen that started
                            // this chain.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    }, 2000);

                } else {
                    // The retry dialog for users follows the same pattern; Cancel runs the same
                    // cleanup as every other stage.
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Retry!");
                    builder.setMessage("Village Data was not loaded, Please Retry.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getVEOUsers();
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

                    dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
                    dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<VeoUsers>> call, @NonNull Throwable t) {
                // On a network failure no activity is started and the user stays on the current
                // screen after the cleanup.
                progressDialog.dismiss();
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Failure!")
                        .setContentText("Failed to Load Village Data!\n Login again!")
                        .show();
                onCancelButtonClicked();

            }
        });
    }

    /**
     * Shared by every Cancel button and every onFailure. It calls cleanData on the shared
     * preferences and clearDB on the database manager, so rows saved by earlier stages of this run
     * go through the same clear. It does not dismiss any dialog or change screens.
     */
    private void onCancelButtonClicked() {
        SharedPrefManager.getInstance(context).cleanData();
        databaseManager.clearDB();
    }

}
