/*
 * Shows how many locally stored records have not reached the server and, on request, uploads them
 * through a chain of Retrofit calls. onViewCreated counts pending rows by role and wires the
 * button to syncWithServer, which shows a progress dialog and starts one of two chains:
 * syncVeoReviewedEntries for VEO/MEO users, or syncEntriesWithoutId, then syncEntriesWithId, then
 * syncIssuedEntries for data clerks. Each stage reads a batch from DatabaseManager, sends one
 * request per row, marks a row synced when its reply succeeds, and counts down a shared field; the
 * reply that brings it to zero runs the stage again to read what is left. A stage that finds
 * nothing left hands over to the next one, and the last stage updates the screen after a delay,
 * while a failed reply dismisses the dialog and enables the button again.
 */
package tz.go.moh.mrcapp.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tz.go.moh.mrcapp.R;
import tz.go.moh.mrcapp.apis.ServerClient;
import tz.go.moh.mrcapp.controllers.RegistrationDateController;
import tz.go.moh.mrcapp.models.Entry;
import tz.go.moh.mrcapp.models.servermodels.Issue;
import tz.go.moh.mrcapp.models.servermodels.ServerEntry;
import tz.go.moh.mrcapp.models.servermodels.ServerEntryUpdate;
import tz.go.moh.mrcapp.models.servermodels.ServerIssueUpdateEntry;
import tz.go.moh.mrcapp.network.NetworkManager;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

public class SyncFragment extends Fragment {
    /**
     * Shared helper that every stage and local update method replaces with a new DatabaseManager
     * and closes again; syncVeoReviewedEntries uses whatever instance is current when it starts.
     */
    private DatabaseManager databaseManager;

    /**
     * Shown when syncWithServer starts; dismissed by a failed or unsuccessful reply, or by the
     * delayed finish in syncIssuedEntries and syncVeoReviewedEntries.
     */
    private ProgressDialog progressDialog;

    private ImageView syncImg;
    private TextView syncText;

    private Button syncButton;
    /**
     * Counters shared between a stage and its callbacks: withId, withoutId, issued and veoReviewed
     * hold how many replies of the current batch are still needed, and totalUnsync keeps its last
     * value when the user has neither role.
     */
    private int totalUnsync, countUnSynced,withId,withoutId,countUnsyncedIssued,issued,veoReviewed;
    /**
     * These three fields are read once, when the fragment object is built, and are never assigned
     * again, so every request from this instance uses those values.
     */
    String storedToken = SharedPrefManager.getInstance(getContext()).getToken().getKey();
    int season = SharedPrefManager.getInstance(getContext()).getSeason();
    int program = SharedPrefManager.getInstance(getContext()).getProgram();
    /**
     * Rebuilt with the current date at the start of each run of syncEntriesWithId and
     * syncEntriesWithoutId, and used only to decide whether those stages may upload.
     */
    RegistrationDateController registrationDateController;
    /**
     * Anchor view for the Snackbar shown when uploading is refused by date.
     */
    private RelativeLayout relative_layout ;
    // The sync callbacks use this context, since they can arrive after the user has moved to
    // another screen, when getContext() is null.
    private Context context;



    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.sync_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here before any sync, so syncVeoReviewedEntries, which does not create its own,
        // has an instance to count with.
        databaseManager = new DatabaseManager(getContext());
        // Captured once the fragment is attached, for the callbacks and dialogs that run later.
        context = getContext();

        syncImg = view.findViewById(R.id.syncImage);
        syncText = view.findViewById(R.id.syncText);
        syncButton = view.findViewById(R.id.syncRefreshButton);
        // This local holds the role-based total from getTotalSyncCount and hides the field of the
        // same name, which counts only unsynced entries.
        int countUnSynced = getTotalSyncCount();
        // Configured here but shown only when a sync starts; taps outside it do not close it, so
        // the screen stays blocked while requests are pending.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Syncing...");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        relative_layout= view.findViewById(R.id.relativeComponent);
        // A positive total offers the button, a zero total shows the caught-up state, and a
        // negative value matches neither branch and leaves the layout as inflated.
        if (countUnSynced > 0)
        {
            syncText.setText("You have " + countUnSynced + " UnSynced Data.\nPlease Sync!");
            syncImg.setImageResource(R.drawable.sync);
            syncButton.setVisibility(View.VISIBLE);

            syncButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The connection is checked before anything is sent; when offline no dialog is
                    // shown, no request is made and the button stays enabled.
                    if(NetworkManager.checkNetworkConnection(getContext()))
                    {
                        syncWithServer();
                    }
                    else{

                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Network Failure!")
                                .setContentText("No Network, Sync Process was not initiated!")
                                .show();
                    }

                }
            });
        }
        else if (countUnSynced == 0)
        {
            syncText.setText("All Data is Caught Up.\nYou Synced All Data.");
            syncImg.setImageResource(R.drawable.ic_done);
            syncButton.setVisibility(View.GONE);
        }
    }

    private void refreshFragment()
    {

        // Builds a transaction that detaches one newly created SyncFragment and attaches another
        // newly created one, then commits it; commit only schedules the transaction, so it runs
        // after this method returns.
        getFragmentManager().beginTransaction()
                .detach(new SyncFragment())
                .attach(new SyncFragment())
                .commit();
    }

    private int getTotalSyncCount()
    {
        // The role flags choose what counts as pending: reviewed entries for VEO/MEO, or entries
        // plus issued records for data clerks.
        boolean veoOrMeo = SharedPrefManager.getInstance(getContext()).isVEOorMeo();
        boolean dataClerk = SharedPrefManager.getInstance(getContext()).isDataClerk();

        // VEO/MEO is checked first, so a user flagged with both roles is counted by reviews only.
        if(veoOrMeo){
            veoReviewed = databaseManager.countUnSyncedReviewedFromLocalServer();
            totalUnsync = veoReviewed;

        }

        else if( dataClerk){
            // For a data clerk, 3 unsynced entries and 2 unsynced issued records give a total of
            // 5.
            countUnSynced = databaseManager.countUnSyncedEntries();
            countUnsyncedIssued = databaseManager.countUnSyncedIssuedEntries();
            totalUnsync = countUnSynced + countUnsyncedIssued;

        }


        // With neither role set, the value from an earlier call is returned, or 0 the first time.
        return totalUnsync;

    }

    /**
     * Starts an asynchronous chain and returns at once. The progress dialog and the disabled
     * button stay as they are until a chain reaches its empty case, or until a failure dismisses
     * the dialog and enables the button.
     */
    private void syncWithServer()
    {
        Map<String, String> headers = new HashMap<>();
        // Each request authenticates with a header of the form "Token <key>", built from the token
        // read when the fragment was created.
        headers.put("Authorization", "Token " + storedToken);
        boolean veoOrMeo = SharedPrefManager.getInstance(getContext()).isVEOorMeo();
        boolean dataClerk = SharedPrefManager.getInstance(getContext()).isDataClerk();
        // The dialog is shown and the button disabled before any request, so a second tap cannot
        // start a second chain while the first is running.
        progressDialog.show();
        syncButton.setEnabled(false);
        // The same role order as getTotalSyncCount picks the chain: VEO/MEO goes to the review
        // upload, and data clerks start with entries that have no server id.
        if(veoOrMeo){
            syncVeoReviewedEntries(headers);

        }
        else if( dataClerk){
            syncEntriesWithoutId(headers);


        }

        // enqueue returns at once, so this refresh is committed while the requests of the first
        // batch are still pending.
        refreshFragment();
    }

    /**
     * Sends edits for entries that already have a server id, using the PUT-style update call. Once
     * the batch is saved it recurses, so the count is read again and the remaining rows are sent.
     * When nothing is left, or it is not allowed to run, it hands over to syncIssuedEntries.
     */
    private void syncEntriesWithId(Map<String,String> headers) {
        // nextStageHeaders is rebuilt from storedToken and passed on to the next stage; the
        // headers argument is used only for this stage's requests.
        Map<String, String> nextStageHeaders = new HashMap<>();
        nextStageHeaders.put("Authorization", "Token " + storedToken);
        databaseManager = new DatabaseManager(context);
        // A count of 0 skips the batch, and the check at the end of the method then passes
        // straight to syncIssuedEntries.
        withId = databaseManager.countUnSyncedEntriesWithIDFromLocalServer();
        // The current day, formatted as year-month-day, is what RegistrationDateController checks
        // against.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        boolean allow = false;
        registrationDateController = new RegistrationDateController(context, currentDate);

        try {
            // A ParseException leaves allow false, so a date that cannot be parsed takes the
            // denied branch and the chain moves to the next stage.
            allow = registrationDateController.entriesDateController();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(allow){
            if(withId > 0){
                Cursor data = databaseManager.readUnSyncedEntriesWithIDFromLocalToServer();
                // From here withId counts the rows of this batch still waiting for a reply.
                withId = data.getCount();
                if (data.moveToFirst())
                {
                    // Each row gets its own request, and all of them are enqueued at once without
                    // waiting. The method runs again only once the whole batch is saved.
                    do {
                        ServerEntryUpdate serverEntryUpdate = new ServerEntryUpdate(
                                data.getString(data.getColumnIndex("house_hold_name")),
                                data.getString(data.getColumnIndex("house_hold_mob_number")),
                                data.getInt(data.getColumnIndex("total_number_of_male")),
                                data.getInt(data.getColumnIndex("total_number_of_female")),
                                data.getString(data.getColumnIndex("data_flag")),
                                data.getInt(data.getColumnIndex("special_groups")),
                                data.getInt(data.getColumnIndex("elderly")),
                                data.getInt(data.getColumnIndex("orphan")),
                                data.getInt(data.getColumnIndex("disabled")));
                        // id is the server's key and goes into the request path, while table_id is
                        // the local row key used to mark the row synced; both are copied out so
                        // the callbacks do not read the cursor after it is closed.
                        int id = data.getInt(data.getColumnIndex("id"));
                        int table_id = data.getInt(data.getColumnIndex("table_id"));
                        // program and season come from the fields read at construction, not from
                        // the row.
                        Call<Entry> call =
                                ServerClient.getInstance().getApi().updateProgramedEntryToServer(headers,id,serverEntryUpdate,program,season);
                        call.enqueue(new Callback<Entry>() {
                            @Override
                            public void onResponse(Call<Entry> call, Response<Entry> response)
                            {
                                if (response.isSuccessful())
                                {
                                    Log.e("SYNCEDD UPD",serverEntryUpdate.getHouse_hold_name()+"-"+serverEntryUpdate.getHouse_hold_name());
                                    // The row is marked synced as soon as its own reply succeeds,
                                    // even if other rows in the batch fail later.
                                    updateEntryToLocalAfterSync(table_id, 1, context);
                                    // Recursion stops once the count drops to 0, and that run
                                    // moves on to syncIssuedEntries.
                                    if (--withId == 0) {
                                        // The recursive run recounts rows with an id; if none are
                                        // left, its final check calls syncIssuedEntries.
                                        syncEntriesWithId(nextStageHeaders);
                                    }

                                }
                                else
                                {
                                    // An unsuccessful reply does not decrement withId, so this
                                    // batch's count cannot reach 0 and the next stage is not
                                    // started from it; replies for the other rows still arrive and
                                    // are handled.
                                    Log.e("NOOTIII UPD",serverEntryUpdate.getHouse_hold_name()+"-"+id);
                                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("Failed to Sync with ID!")
                                            .setContentText("Sync not successful with Error: " + response.message())
                                            .show();
                                    // Each failing reply shows its own dialog, so several failures
                                    // in one batch stack several dialogs.
                                    progressDialog.dismiss();
                                    syncButton.setEnabled(true);
                                }
                            }

                            @Override
                            public void onFailure(Call<Entry> call, Throwable t)
                            {
                                Log.e("FAILUREE UPD","FAILURE WITH ERROR: "+t.getMessage());
                                // Retrofit calls are not retried here. A failure leaves the row
                                // unsynced, shows a dialog and stops the chain.
                                call.cancel();
                                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Failed to Sync!")
                                        .setContentText("Sync Failed with Error: " + t.getMessage())
                                        .show();
                                progressDialog.dismiss();
                                syncButton.setEnabled(true);

                            }
                        });
                    }while (data.moveToNext());
                }
                else{

                    // Reached only when the count query found rows but the cursor is empty; withId
                    // is then 0, so the final check still hands over to syncIssuedEntries.
                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Congrats!")
                            .setContentText("All data was Synced!")
                            .show();
                }

                // Closing right after enqueueing is possible because each callback holds its own
                // copies of the row values.
                data.close();
                databaseManager.close();
            }

        }
        else {
            Log.d("date denied:", "my message goes here");
            // setDuration replaces LENGTH_INDEFINITE, so the message stays for 15 seconds.
            Snackbar snackbar = Snackbar.make(relative_layout, RegistrationDateController.NO_SETUP_TEXT_FOR_SYNC, Snackbar.LENGTH_INDEFINITE);
            snackbar.setDuration(15000);
            snackbar.show();
        }
        // Issued records are sent once no update is waiting for a reply.
        databaseManager.close();
        // Retrofit on Android delivers callbacks on the main thread, which this method also runs
        // on, so no reply can change withId before this check: with 3 rows enqueued it is still 3
        // here, and the hand-over waits for the recursive run that counts 0.
        if (!allow || withId == 0) {
            syncIssuedEntries(nextStageHeaders);
        }
    }

    /**
     * This is the first data-clerk stage. It creates entries that have no server id yet, and
     * recurses once a batch is saved until the count is 0. It then moves on to syncEntriesWithId,
     * as it does when uploading is not allowed by date.
     */
    private void syncEntriesWithoutId(Map<String,String> headers) {
        Map<String, String> nextStageHeaders = new HashMap<>();
        nextStageHeaders.put("Authorization", "Token " + storedToken);
        databaseManager = new DatabaseManager(context);

        // The first count decides whether a batch is read; a count of 0 moves on to
        // syncEntriesWithId at the end of the method.
        withoutId = databaseManager.countUnSyncedEntriesWithoutIDFromLocalServer();

        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        boolean allow = false;
        registrationDateController = new RegistrationDateController(context, currentDate);
        try {
            // Uses the same date rule as syncEntriesWithId, so when uploading is denied both
            // stages show the Snackbar before syncIssuedEntries runs.
            allow = registrationDateController.entriesDateController();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(allow){
            if(withoutId > 0){
                Cursor data = databaseManager.readUnSyncedEntriesWithoutIDFromLocalToServer();
                // From here withoutId counts the rows of this batch still waiting for a reply.
                withoutId = data.getCount();
                if (data.moveToFirst())
                {
                    do {
                        // The whole local record is sent, including user, station, VEO and the
                        // row's own season and program, because the server has no copy of it yet.
                        ServerEntry serverEntry = new ServerEntry(
                                data.getInt(data.getColumnIndex("user")),
                                data.getInt(data.getColumnIndex("station")),
                                data.getString(data.getColumnIndex("house_hold_number")),
                                data.getString(data.getColumnIndex("house_hold_name")),
                                data.getString(data.getColumnIndex("house_hold_mob_number")),
                                data.getInt(data.getColumnIndex("total_number_of_male")),
                                data.getInt(data.getColumnIndex("total_number_of_female")),
                                data.getString(data.getColumnIndex("veo_or_meo_name")),
                                data.getString(data.getColumnIndex("data_flag")),
                                data.getInt(data.getColumnIndex("veo_id")),
                                data.getInt(data.getColumnIndex("season")),
                                data.getInt(data.getColumnIndex("program")),
                                data.getInt(data.getColumnIndex("special_groups")),
                                data.getInt(data.getColumnIndex("elderly")),
                                data.getInt(data.getColumnIndex("orphan")),
                                data.getInt(data.getColumnIndex("disabled")));
                        // table_id is the local key; the server id is known only after the reply
                        // arrives.
                        int table_id = data.getInt(data.getColumnIndex("table_id"));
                        Call<Entry> call =
                                ServerClient.getInstance().getApi().saveProgramedEntryToServer(headers,serverEntry,program,season);
                        call.enqueue(new Callback<Entry>() {
                            @Override
                            public void onResponse(Call<Entry> call, Response<Entry> response)
                            {
                                if (response.isSuccessful())
                                {

                                    // The stage closed this helper after enqueueing; the write
                                    // reopens it, so it is closed again.
                                    databaseManager.updateEntryIdAfterSync(table_id, response.body().getId());
                                    databaseManager.close();
                                    // The server id is written first and the sync status second;
                                    // each call opens its own helper, and
                                    // updateEntryToLocalAfterSync stores its instance in the
                                    // shared field.
                                    updateEntryToLocalAfterSync(table_id, 1, context);
                                    Log.e("SYNCEDD",serverEntry.getHouse_hold_name()+"-"+serverEntry.getHouse_hold_number());
                                    // Once the whole batch is saved, the stage runs again for
                                    // the next batch, and moves on when none is left.
                                    if (--withoutId == 0) {
                                        // nextStageHeaders carries the same token as headers; when
                                        // the recursive run counts 0, it calls syncEntriesWithId.
                                        syncEntriesWithoutId(nextStageHeaders);
                                    }

                                }
                                else
                                {
                                    // withoutId is not decremented on this path, so the batch
                                    // never triggers the recursive run.
                                    Log.e("NOOTIII",serverEntry.getHouse_hold_name()+"-"+serverEntry.getHouse_hold_number());
                                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("Failed to Sync without ID!")
                                            .setContentText("Sync not successful with Error: " + response.message())
                                            .show();
                                    progressDialog.dismiss();
                                    syncButton.setEnabled(true);
                                }
                            }

                            @Override
                            public void onFailure(Call<Entry> call, Throwable t)
                            {
                                // A transport failure logs the household, shows the error text
                                // from the Throwable and stops the chain in the same way as an
                                // unsuccessful reply.
                                Log.e("NOOTIII",serverEntry.getHouse_hold_name()+"-"+serverEntry.getHouse_hold_number());
                                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Failed to Sync!")
                                        .setContentText("Sync Failed with Error: " + t.getMessage())
                                        .show();
                                progressDialog.dismiss();
                                syncButton.setEnabled(true);

                            }
                        });
                    }while (data.moveToNext());
                }
                else{

                    // Reached only when the count is positive but the cursor is empty; withoutId
                    // is then 0, so the chain still continues to syncEntriesWithId.
                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Congrats!")
                            .setContentText("All data was Synced!")
                            .show();
                }

                data.close();
                databaseManager.close();
            }

        }
        else {
            Log.d("date denied:", "my message goes here");
            Snackbar snackbar = Snackbar.make(relative_layout, RegistrationDateController.NO_SETUP_TEXT_FOR_SYNC, Snackbar.LENGTH_INDEFINITE);
            snackbar.setDuration(15000);
            snackbar.show();
        }

        // Updates are sent once no create is waiting for a reply; a failed create stops the chain.
        databaseManager.close();
        // As in syncEntriesWithId, callbacks cannot run before this check, so after enqueueing N
        // rows withoutId is still N and only the recursive run that counts 0 hands over.
        if (!allow || withoutId == 0) {
            syncEntriesWithId(nextStageHeaders);
        }

    }

    /**
     * Uploads issued records and recurses once all of them are saved. When the count reaches 0,
     * it waits 1500 ms and then shows the caught-up state. A failure dismisses the dialog and
     * enables the button again.
     */
    private void syncIssuedEntries(Map<String,String> headers)
    {
        databaseManager = new DatabaseManager(context);
        // Here the countdown starts from the count query and is not reset from the cursor size, so
        // the recursion runs only when the number of successful replies equals this count.
        issued = databaseManager.countUnSyncedIssuedFromLocalServer();
        if (issued > 0) {
            Cursor cursor = databaseManager.getAllUnsyncedEntries();
            if (cursor.moveToFirst()) {
                do {

                    // Each issued record is sent with its male and female totals, the entry it
                    // belongs to, and its own season and program, while the URL uses the
                    // fragment's program and season.
                    Issue issue = new Issue(
                            cursor.getInt(cursor.getColumnIndex("no_of_males")),
                            cursor.getInt(cursor.getColumnIndex("no_of_females")),
                            cursor.getInt(cursor.getColumnIndex("entry")),
                            cursor.getInt(cursor.getColumnIndex("season")),
                            cursor.getInt(cursor.getColumnIndex("program"))
                    );
                    // Copied out of the cursor so the callback can mark the local issued row after
                    // the cursor is closed.
                    int table_id = cursor.getInt(cursor.getColumnIndex("table_id"));

                    // The same headers map is used for every request and passed unchanged to the
                    // recursive run.
                    ServerClient.getInstance().getApi().saveProgramedNewSyncedIssue(headers,issue,program,season).enqueue(new Callback<Issue>() {
                        @Override
                        public void onResponse(Call<Issue> call, Response<Issue> response) {
                            if (response.isSuccessful()) {
                                // Each success marks its own issued row at once, so a later
                                // failure in the same batch does not undo rows already marked.
                                updateLocalIssue(table_id, 1,context);
                                // The last reply of the batch counts again, reaches the
                                // issued > 0 false branch and finishes the UI.
                                if (--issued == 0) {
                                    syncIssuedEntries(headers);
                                }

                            } else {
                                // issued is not decremented here, so this batch does not start the
                                // recursive run and the caught-up state is not shown.
                                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Failed to Sync!")
                                        .setContentText("Sync not successful with Error: " + response.message())
                                        .show();
                                progressDialog.dismiss();
                                syncButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<Issue> call, Throwable t) {
                            Log.e("FAILUREE UPD","FAILURE WITH ERROR: "+t.getMessage());

                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Failed to Sync!")
                                    .setContentText("Sync Failed with Error: " + t.getMessage())
                                    .show();
                            progressDialog.dismiss();
                            syncButton.setEnabled(true);
                        }
                    });
                }while (cursor.moveToNext());
            }
            else{
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Congrats!")
                        .setContentText("All data was Synced!")
                        .show();

            }
            cursor.close();
            databaseManager.close();
        }
        else{
            databaseManager.close();

            // Handler() binds to the looper of the current thread, the main thread here, so the
            // finish runs on it after 1500 ms; this is the data-clerk chain's only successful exit
            // that dismisses the progress dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    progressDialog.dismiss();
                    syncButton.setVisibility(View.GONE);
                    syncText.setText("All Data is Caught Up.\nYou Synced All Data.");
                    syncImg.setImageResource(R.drawable.ic_done);

                }
            }, 1500);


        }
    }

    private void updateEntryToLocalAfterSync(int id, int syncStatus, Context context)
    {
        // Replaces the shared databaseManager field with a new instance that is closed on return,
        // so any later use of the field by the caller uses this closed instance.
        databaseManager = new DatabaseManager(context);
        // syncStatus is written for the local row with key id; callers pass 1 after a successful
        // upload.
        boolean updated = databaseManager.updateEntryAfterSync(id, syncStatus);
        if (updated)
        {
            // One toast per row, so a batch of 10 successful replies queues 10 toasts.
            Toast.makeText(context, "Entry Sync Updated", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(context, "Entry Sync not updated", Toast.LENGTH_SHORT).show();
        }
        databaseManager.close();
    }

    /**
     * This is the same as updateEntryToLocalAfterSync but targets the issued table. syncStatus
     * is just the status value written, and callers pass 1.
     */
    private void updateLocalIssue(int table_id, int syncStatus, Context context) {
        databaseManager = new DatabaseManager(context);
        // The result decides only the toast text; a failed local write leaves the row unsynced, so
        // it is counted again on the next run.
        boolean updated = databaseManager.updateIssueAfterSync(table_id, syncStatus);
        if (updated)
        {
            Toast.makeText(context, "Entry Sync Updated", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(context, "Entry Sync not updated", Toast.LENGTH_SHORT).show();
        }
        databaseManager.close();
    }

    /**
     * VEO/MEO path. It sends only the data_flag of each reviewed entry to that entry's server id,
     * and recurses once the batch is saved until the count is 0. This uses the databaseManager
     * field as it stands, so it relies on onViewCreated or an earlier call having set it.
     */
    private void syncVeoReviewedEntries(Map<String,String> headers) {

        // The count of reviewed rows still unsynced decides whether this run uploads a batch or
        // finishes the screen.
        veoReviewed = databaseManager.countUnSyncedReviewedFromLocalServer();
        if (veoReviewed > 0) {
            Cursor cursor = databaseManager.getAllUnsyncedReviews();
            // From here veoReviewed counts the rows of this batch still waiting for a reply.
            veoReviewed = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {

                    // Only the data_flag is sent; the other fields of the entry are left out of
                    // this request body.
                    ServerIssueUpdateEntry issueUpdate = new ServerIssueUpdateEntry();
                    issueUpdate.setData_flag(cursor.getString(cursor.getColumnIndex("data_flag")));
                    // The entry's server id goes into the request path, and table_id is the local
                    // row marked synced on success.
                    int server_id = cursor.getInt(cursor.getColumnIndex("id"));
                    int table_id = cursor.getInt(cursor.getColumnIndex("table_id"));
                    ServerClient.getInstance().getApi().updateProgramedEntryToServerAsReview(headers, server_id,
                            issueUpdate,program,season).enqueue(new Callback<Entry>() {
                        @Override
                        public void onResponse(Call<Entry> call, Response<Entry> response)
                        {
                            if (response.isSuccessful())
                            {
                                updateEntryToLocalAfterSync(table_id, 1, context);
                                // The callbacks close the cursor captured from the outer call,
                                // which was already closed after enqueueing. The recursion, once
                                // the whole batch is saved, opens its own cursor.
                                cursor.close();
                                // This closes the shared helper, which updateEntryToLocalAfterSync
                                // has just replaced, before the recursive run counts again with
                                // it.
                                databaseManager.close();
                                // A batch of 4 needs 4 successful replies; the fourth brings
                                // veoReviewed to 0 and starts the next run, which finishes the
                                // screen when its count is 0.
                                if (--veoReviewed == 0) {
                                    syncVeoReviewedEntries(headers);
                                }
                            }
                            else
                            {
                                // veoReviewed is not decremented on this path, so the VEO chain
                                // stops for this batch and the user must tap the button again.
                                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Failed to Sync VEO!")
                                        .setContentText("Sync not successful with FLAG: ")
                                        .show();
                                progressDialog.dismiss();
                                syncButton.setEnabled(true);
                            }

                        }

                        @Override
                        public void onFailure(Call<Entry> call, Throwable t)
                        {
                            Log.e("FAILUREE UPD","FAILURE WITH ERROR: "+t.getMessage());
                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Failed to Sync!")
                                    .setContentText("Sync Failed with Error: " + t.getMessage())
                                    .show();
                            cursor.close();
                            databaseManager.close();
                            progressDialog.dismiss();
                            syncButton.setEnabled(true);
                        }
                    });

                }while (cursor.moveToNext());
            }
            else{
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Congrats!")
                        .setContentText("All data was Synced!")
                        .show();

            }
            // The cursor and helper are closed right after enqueueing, before any reply can arrive
            // on the main thread.
            cursor.close();
            databaseManager.close();
        }
        else{

            // The same delayed finish as in syncIssuedEntries ends the VEO chain: after 1500 ms
            // the dialog is dismissed and the caught-up state is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    progressDialog.dismiss();
                    syncButton.setVisibility(View.GONE);
                    syncText.setText("All Data is Caught Up.\nYou Synced All Data.");
                    syncImg.setImageResource(R.drawable.ic_done);

                }
            }, 1500);


        }
    }
}
