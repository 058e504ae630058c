/*
 * Shows locally saved household entries in a list that can be searched by coupon number, and on
 * pull-to-refresh exchanges data with the server. A refresh that finds unsynced rows pushes them
 * in three chained steps: new entries, then updated entries, then issued entries. Each step
 * re-runs itself when its last reply arrives and moves on once nothing is left; a refresh with
 * nothing to push goes straight to the pull. The pull clears the local tables and fetches
 * stations, entries, registration settings and issue settings one after another, storing each
 * before the next starts, then reloads the list. The steps share the databaseManager and context
 * fields, the auth header and the per-step reply counters, and any refused or failed request ends
 * the chain where it is.
 */
package tz.go.moh.mrcapp.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mancj.materialsearchbar.MaterialSearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tz.go.moh.mrcapp.R;
import tz.go.moh.mrcapp.adapters.EntriesAdapter;
import tz.go.moh.mrcapp.apis.Api;
import tz.go.moh.mrcapp.apis.ServerClient;
import tz.go.moh.mrcapp.models.Entry;
import tz.go.moh.mrcapp.models.IssueEntry;
import tz.go.moh.mrcapp.models.Station;
import tz.go.moh.mrcapp.models.VillageIssueSetting;
import tz.go.moh.mrcapp.models.VillageRegistrationSetting;
import tz.go.moh.mrcapp.models.servermodels.Issue;
import tz.go.moh.mrcapp.models.servermodels.ServerEntry;
import tz.go.moh.mrcapp.models.servermodels.ServerEntryUpdate;
import tz.go.moh.mrcapp.network.NetworkManager;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

public class HomeAddFragment extends Fragment {

    /**
     * Tag for most log calls here; a few calls pass their own tags instead.
     */
    private static final String LOG = "HomeDBHelper";

    /**
     * Replaced by a new instance at the start of each push pass and closed after each local read;
     * request callbacks read this field when they run, so they use whichever instance it holds at
     * that moment.
     */
    private DatabaseManager databaseManager;
    // The refresh callbacks use this context, since they can arrive after the user has moved to
    // another screen, when getContext() is null.
    private Context context;
    private MaterialSearchBar materialSearchBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Each of the four pull steps replaces one of the lists below with a copy of its response body
     * before writing the rows to the local database.
     */
    private ArrayList<Station> stationsFromDb;
    private ArrayList<Entry> entriesFromDb;
    private ArrayList<VillageRegistrationSetting> registrationSettingsFromDb;
    private ArrayList<VillageIssueSetting> settingsFromDb;
    private ArrayList<IssueEntry> issuedEntriesFromDb;
    /**
     * Rows shown when no search is active: created empty in onViewCreated, filled by
     * loadEntriesFromDb, and cleared and refilled by loadEntriesOnRefresh when its query returns
     * rows.
     */
    private List<Entry> entryList;
    private RecyclerView recyclerView;
    private EntriesAdapter searchAdapter;
    /**
     * Holds the Authorization header filled in onViewCreated; every server request in this class
     * is sent with this map.
     */
    private Map<String, String> publicTokenHeader;
    /**
     * Only written by getTotalSyncCount when isDataClerk() is true; otherwise totalUnsync keeps
     * its previous value, which is 0 for a new fragment.
     */
    private int countUnSynced, countUnsyncedIssued, totalUnsync;

    /**
     * Replies still awaited by each push step (new entries, updated entries, issued entries). A
     * step moves on only when its counter is 0, so a refused or failed request, which does not
     * decrement it, stops the chain.
     */
    private int withId, withoutId, issued;

    /**
     * Read once when the fragment object is built, so a season or program changed later in
     * preferences is not seen by this instance; both are sent with the entry and issue requests
     * and stored with downloaded entries.
     */
    int season = SharedPrefManager.getInstance(getContext()).getSeason();
    int program = SharedPrefManager.getInstance(getContext()).getProgram();

    /**
     * Creates the lists and header map so they exist before onViewCreated fills the header and the
     * pull steps replace the lists.
     */
    public HomeAddFragment() {
        // Required empty public constructor
        publicTokenHeader = new HashMap<>();
        stationsFromDb = new ArrayList<>();
        entriesFromDb = new ArrayList<>();
        registrationSettingsFromDb = new ArrayList<>();
        settingsFromDb = new ArrayList<>();
        issuedEntriesFromDb = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.home_add_fragment, container, false);
    }

    /**
     * Sets up state in the order later steps need: the context and databaseManager come first
     * because loadEntriesFromDb reads both, and the RecyclerView gets its layout manager before
     * that load sets an adapter on it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();

        databaseManager = new DatabaseManager(getContext());
        // The stored token's key is sent as "Token <key>"; the header is built once here and
        // reused by every push and pull request.
        publicTokenHeader.put("Authorization", "Token " + SharedPrefManager.getInstance(getContext()).getToken().getKey());

        // A new list on each view creation, so the rebuild triggered by refreshFragment starts
        // empty before loadEntriesFromDb appends to it.
        entryList = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recyclerEntriesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        materialSearchBar = view.findViewById(R.id.entry_search_bar);
        materialSearchBar.setHint("Search...");
        materialSearchBar.setCardViewElevation(10);


        // Runs after the RecyclerView is set up because it attaches the adapter; the search
        // listener below reuses the entryList this call fills.
        loadEntriesFromDb();


        materialSearchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<String> lastSearches = new ArrayList<>();
                for (String search : lastSearches) {
                    if (search.toLowerCase().contains(materialSearchBar.getText().toLowerCase())) {
                        lastSearches.add(search);
                    }
                }
                materialSearchBar.setLastSuggestions(lastSearches);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        materialSearchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onSearchStateChanged(boolean enabled) {
                // Closing the search bar swaps back to an adapter over the full entryList,
                // replacing any adapter set by startSearch.
                if (!enabled) {

                    searchAdapter = new EntriesAdapter(getContext(), entryList, databaseManager);
                    recyclerView.setAdapter(searchAdapter);

                }
            }

            @Override
            public void onSearchConfirmed(CharSequence text) {

                // The confirmed text is used as it is as the coupon number; the matching itself is
                // done by DatabaseManager.getEntryByCoupon.
                startSearch(text.toString());
            }

            @Override
            public void onButtonClicked(int buttonCode) {
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.pullDownRefreshEntries);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the spinner showing through the 2000 ms delay and the network work that
                // follows; the end of the pull and the failure paths turn it off.
                swipeRefreshLayout.setRefreshing(true);
                // The Handler made here posts to the looper of the thread running onRefresh, the
                // main thread, so the network check and sync start there after the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is done when the user has left the screen during the delay.
                        if (!isAdded()) {
                            return;
                        }

                        if (NetworkManager.checkNetworkConnection(getContext())) {
                            // With unsynced rows, the push chain runs first. Once every row is
                            // sent it ends with clearDB() and a full pull, so both branches finish
                            // by rebuilding the local tables from the server.
                            if (getTotalSyncCount() > 0) {
                                syncLocalToOnline();
                            } else {

                                clearDB();
                                syncOnlineToOffline();
                            }
                        } else {
                            // Offline, the refresh only shows this dialog; no local data is
                            // changed.
                            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Network Failure!")
                                    .setContentText("Refresh was not done, please enable network first!")
                                    .show();
                        }

                    }
                }, 2000);
            }
        });


    }

    /**
     * Shows the rows returned by getEntryByCoupon in a new adapter; entryList is left as it was,
     * so closing the search restores the full list.
     */
    private void startSearch(String couponNo) {
        searchAdapter = new EntriesAdapter(context, databaseManager.getEntryByCoupon(couponNo), databaseManager);
        recyclerView.setAdapter(searchAdapter);
    }

    /**
     * Ends the pull chain: rebuilds the fragment if it is still attached, shows a success dialog,
     * then reloads entryList from the refreshed tables and stops the spinner.
     */
    private void loadEntriesOnRefresh() {


        // A screen the user has left is built anew when shown again.
        if (isAdded()) {
            refreshFragment();
        }

        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Refresh Successful!")
                .setContentText("Data was successfully refreshed.\nClick the Entries Button to update the list.")
                .show();

        Cursor cursor = databaseManager.getAllSavedEntriesToDataClerk();

        if (cursor.moveToFirst()) {
            // The old rows are cleared only once the query has returned at least one row.
            entryList.clear();
            do {

                // Columns are read by position 0 to 18, so their order must match both the query
                // in getAllSavedEntriesToDataClerk and the parameter order of the Entry
                // constructor.
                entryList.add(new Entry(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getInt(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getInt(7), cursor.getInt(8),
                        cursor.getString(9), cursor.getInt(10), cursor.getString(11),
                        cursor.getString(12), cursor.getInt(13), cursor.getInt(14),
                        cursor.getInt(15), cursor.getInt(16), cursor.getInt(17), cursor.getInt(18)));


            } while (cursor.moveToNext());


            EntriesAdapter data = new EntriesAdapter(context, entryList, databaseManager);
            recyclerView.setAdapter(data);

        } else {
            Log.d(LOG, String.valueOf(cursor));
            // An adapter is set in both branches, so the RecyclerView is given the list even when
            // the table has no rows.
            EntriesAdapter data = new EntriesAdapter(context, entryList, databaseManager);
            recyclerView.setAdapter(data);
        }
        // Stops the spinner started by onRefresh; this is where a successful refresh ends.
        swipeRefreshLayout.setRefreshing(false);

        cursor.close();
        // The cursor is closed before the manager that produced it.
        databaseManager.close();


    }

    /**
     * Appends to entryList without clearing it, which relies on onViewCreated having just made the
     * list empty; an adapter is set in both branches, so an empty table still gives the
     * RecyclerView an empty adapter.
     */
    private void loadEntriesFromDb() {
        Cursor cursor = databaseManager.getAllSavedEntriesToDataClerk();

        if (cursor.moveToFirst()) {
            do {

                // Same positional mapping as in loadEntriesOnRefresh; a change to the query's
                // columns must be made in both places.
                entryList.add(new Entry(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getInt(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getInt(7), cursor.getInt(8),
                        cursor.getString(9), cursor.getInt(10), cursor.getString(11),
                        cursor.getString(12), cursor.getInt(13), cursor.getInt(14),
                        cursor.getInt(15), cursor.getInt(16), cursor.getInt(17), cursor.getInt(18)));


            } while (cursor.moveToNext());

            Log.e(LOG, "dataazz:: " + entryList);

            EntriesAdapter data = new EntriesAdapter(context, entryList, databaseManager);

            recyclerView.setAdapter(data);

        } else {
            Log.d(LOG, "empty:: " + cursor);

            EntriesAdapter data = new EntriesAdapter(context, entryList, databaseManager);

            recyclerView.setAdapter(data);
        }

        cursor.close();
        databaseManager.close();
    }

    /**
     * Sums unsynced entries and unsynced issued entries, e.g. 3 + 2 gives 5 and the refresh pushes
     * first. When isDataClerk() is false nothing is counted and the last stored total is returned,
     * 0 on a new fragment, so the refresh goes straight to the pull.
     */
    private int getTotalSyncCount() {
        if (SharedPrefManager.getInstance(context).isDataClerk()) {
            countUnSynced = databaseManager.countUnSyncedEntries();
            countUnsyncedIssued = databaseManager.countUnSyncedIssuedEntries();
            totalUnsync = countUnSynced + countUnsyncedIssued;
        }
        return totalUnsync;
    }

    private void clearDB() {
        databaseManager.clearDB();
    }


    /**
     * Empties the local tables and starts the pull chain at getStations; the download that follows
     * is what refills them.
     */
    private void syncOnlineToOffline() {
        clearDB();
        getStations(publicTokenHeader);
    }

    /**
     * The push order is fixed: new entries without a server id, then entries with an id, then
     * issued entries, then clear and pull. Each step marks its rows synced as the server saves
     * them and starts the next one once nothing is waiting for a reply; a refused or failed
     * request stops the chain and nothing is cleared.
     */
    private void syncLocalToOnline() {
        syncEntriesWithoutId(publicTokenHeader);
    }

    /**
     * Pass example: with 3 new rows, withoutId becomes 3 and three requests are queued at once.
     * Each saved reply decrements it; the third sees 0 and calls this method again, which counts
     * again, finds 0 rows, skips the batch and goes on to syncEntriesWithId. A refused or failed
     * reply leaves the counter above 0, so the chain stops.
     */
    private void syncEntriesWithoutId(Map<String, String> header) {

        // Each pass opens its own manager, which the field then holds for this pass's callbacks.
        databaseManager = new DatabaseManager(context);
        withoutId = databaseManager.countUnSyncedEntriesWithoutIDFromLocalServer();

        // With no rows to send the batch is skipped and withoutId is 0, so the next step starts at
        // once.
        if (withoutId > 0) {

            Cursor c = databaseManager.readUnSyncedEntriesWithoutIDFromLocalToServer();
            // From here withoutId counts the rows of this batch still waiting for a reply.
            withoutId = c.getCount();

            if (c.moveToFirst()) {
                do {

                    // Season and program come from this fragment's fields, not from the row; every
                    // other value is read by column name.
                    final ServerEntry serverEntry = new ServerEntry(c.getInt(c.getColumnIndex("user")),
                            c.getInt(c.getColumnIndex("station")), c.getString(c.getColumnIndex("house_hold_number")),
                            c.getString(c.getColumnIndex("house_hold_name")), c.getString(c.getColumnIndex("house_hold_mob_number")),
                            c.getInt(c.getColumnIndex("total_number_of_male")), c.getInt(c.getColumnIndex("total_number_of_female")),
                            c.getString(c.getColumnIndex("veo_or_meo_name")), c.getString(c.getColumnIndex("data_flag")),
                            c.getInt(c.getColumnIndex("veo_id")), season, program, c.getInt(c.getColumnIndex("special_groups")),
                            c.getInt(c.getColumnIndex("elderly")), c.getInt(c.getColumnIndex("orphan")),
                            c.getInt(c.getColumnIndex("disabled")));
                    // The local key is captured per row so each callback marks the row it sent,
                    // whatever order the replies arrive in.
                    final int table_id = c.getInt(c.getColumnIndex("table_id"));

                    Api api = ServerClient.getInstance().getApi();
                    // One request per row, all queued before any reply comes back; Retrofit runs
                    // these callbacks later on the main thread.
                    api.saveProgramedEntryToServer(header, serverEntry, program, season).enqueue(new Callback<Entry>() {
                        @Override
                        public void onResponse(@NonNull Call<Entry> call, @NonNull Response<Entry> response) {

                            if (response.isSuccessful()) {

                                // A dialog appears for every saved row, so a batch of N rows shows
                                // N dialogs.
                                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Sync Successful!")
                                        .setContentText("Data was successfully synced to Remote Server")
                                        .show();
                                // Records the id the server returned on the local row, then sets
                                // the row's sync flag to 1.
                                databaseManager.updateEntryIdAfterSync(table_id, response.body().getId());
                                databaseManager.updateEntryAfterSync(table_id, 1);
                                // Only the last awaited reply re-runs this step, which reads the
                                // counts again before moving on.
                                if (--withoutId == 0) {
                                    syncEntriesWithoutId(header);
                                }

                            } else {
                                Log.e("NOOTIII", serverEntry.getHouse_hold_name() + "-" + serverEntry.getHouse_hold_number());
                                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Failed to Sync without ID!")
                                        .setContentText("Sync not successful with Error: " + response.message())
                                        .show();
                                // Stops the spinner; the counter stays above 0, so neither the
                                // next push step nor the clear and pull will run.
                                swipeRefreshLayout.setRefreshing(false);
                            }


                        }

                        @Override
                        public void onFailure(@NonNull Call<Entry> call, @NonNull Throwable t) {

                            Log.e("NOOTIII", serverEntry.getHouse_hold_name() + "-" + serverEntry.getHouse_hold_number());
                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Failed to Sync!")
                                    .setContentText("Sync Failed with Error: " + t.getMessage())
                                    .show();
                            swipeRefreshLayout.setRefreshing(false);


                        }
                    });


                } while (c.moveToNext());
            } else {
                // Reached when the count saw rows but the read query returned none; withoutId is
                // then 0 and the next step starts below.
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Hoorraay")
                        .setContentText("All data was Synced!")
                        .show();
            }
            // Cursor and manager are closed as soon as the requests are queued; replies come later
            // and use the manager then held by the field.
            c.close();
            databaseManager.close();
        }

        // This runs once no new entry is waiting for a reply.
        if (withoutId == 0) {
            // On a pass that queued requests withoutId is still above 0 here, so the next step is
            // started only by the re-run from the last reply.
            syncEntriesWithId(publicTokenHeader);
        }
    }

    /**
     * Same pass pattern as syncEntriesWithoutId, for rows the server already holds: each changed
     * row is sent as an update by its server id, and after the last reply the step re-runs, then
     * hands on to syncIssuedEntries.
     */
    private void syncEntriesWithId(Map<String, String> header) {


        databaseManager = new DatabaseManager(context);
        withId = databaseManager.countUnSyncedEntriesWithIDFromLocalServer();

        if (withId > 0) {

            Cursor c = databaseManager.readUnSyncedEntriesWithIDFromLocalToServer();
            // From here withId counts the rows of this batch still waiting for a reply.
            withId = c.getCount();

            if (c.moveToFirst()) {
                do {

                    // The update carries only the household name, mobile number, male and female
                    // totals, data flag and group values; user, station, household number,
                    // veo_or_meo_name and veo_id are not sent.
                    final ServerEntryUpdate serverEntry = new ServerEntryUpdate(c.getString(c.getColumnIndex("house_hold_name")),
                            c.getString(c.getColumnIndex("house_hold_mob_number")),
                            c.getInt(c.getColumnIndex("total_number_of_male")), c.getInt(c.getColumnIndex("total_number_of_female")),
                            c.getString(c.getColumnIndex("data_flag")),
                            c.getInt(c.getColumnIndex("special_groups")),
                            c.getInt(c.getColumnIndex("elderly")), c.getInt(c.getColumnIndex("orphan")),
                            c.getInt(c.getColumnIndex("disabled")));

                    // id is the server's id, passed with the update; table_id is the local key
                    // used to mark the row afterwards.
                    final int id = c.getInt(c.getColumnIndex("id"));
                    final int table_id = c.getInt(c.getColumnIndex("table_id"));
                    Api api = ServerClient.getInstance().getApi();
                    api.updateProgramedEntryToServer(header, id, serverEntry, program, season).enqueue(new Callback<Entry>() {
                        @Override
                        public void onResponse(@NonNull Call<Entry> call, @NonNull Response<Entry> response) {

                            if (response.isSuccessful()) {
                                Log.e("SYNCEDD UPD", serverEntry.getHouse_hold_name() + "-" + serverEntry.getHouse_hold_name());

                                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Sync Successful!")
                                        .setContentText("Data was successfully synced to Remote Server")
                                        .show();
                                // Only the sync flag changes here; the row already holds its
                                // server id.
                                databaseManager.updateEntryAfterSync(table_id, 1);
                                if (--withId == 0) {
                                    syncEntriesWithId(header);
                                }

                            } else {
                                Log.e("NOOTIII UPD", serverEntry.getHouse_hold_name() + "-" + id);
                                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Failed to Sync with ID!")
                                        .setContentText("Sync not successful with Error: " + response.message())
                                        .show();
                                swipeRefreshLayout.setRefreshing(false);
                            }


                        }

                        @Override
                        public void onFailure(@NonNull Call<Entry> call, @NonNull Throwable t) {
                            Log.e("FAILUREE UPD", "FAILURE WITH ERROR: " + t.getMessage());
                            call.cancel();
                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Failed to Sync!")
                                    .setContentText("Sync Failed with Error: " + t.getMessage())
                                    .show();
                            // As in the other steps, the chain stops here with the counter above
                            // 0.
                            swipeRefreshLayout.setRefreshing(false);


                        }
                    });


                } while (c.moveToNext());
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Hoorraay")
                        .setContentText("All data was Synced!")
                        .show();
            }
            c.close();
            databaseManager.close();
        }
        // Runs once no update is waiting for a reply.
        if (withId == 0) {
            syncIssuedEntries(publicTokenHeader);
        }
    }

    /**
     * Sends issued entries not yet synced, one request per row, and once all are saved clears the
     * local database and pulls fresh data.
     */
    private void syncIssuedEntries(Map<String, String> header) {

        databaseManager = new DatabaseManager(context);
        issued = databaseManager.countUnSyncedIssuedFromLocalServer();

        if (issued > 0) {

            Cursor c = databaseManager.getAllUnsyncedEntries();

            if (c.moveToFirst()) {

                do {

                    // The issue carries the season and program stored on its row, while the
                    // request itself is sent with this fragment's program and season.
                    Issue issue = new Issue(c.getInt(c.getColumnIndex("no_of_males")),
                            c.getInt(c.getColumnIndex("no_of_females")), c.getInt(c.getColumnIndex("entry")),
                            c.getInt(c.getColumnIndex("season")), c.getInt(c.getColumnIndex("program")));
                    // Local key of the issue row, marked synced in its callback.
                    final int table_id = c.getInt(c.getColumnIndex("table_id"));

                    ServerClient.getInstance().getApi().saveProgramedNewSyncedIssue(header, issue, program, season).enqueue(new Callback<Issue>() {
                        @Override
                        public void onResponse(@NonNull Call<Issue> call, @NonNull Response<Issue> response) {

                            if (response.isSuccessful()) {

                                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Sync Successful!")
                                        .setContentText("Data was successfully synced to Remote Server")
                                        .show();
                                databaseManager.updateIssueAfterSync(table_id, 1);
                                // When the last awaited reply arrives the step re-runs; finding
                                // nothing left, it clears the tables and pulls.
                                if (--issued == 0) {
                                    syncIssuedEntries(header);
                                }

                            } else {

                                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Failed to Sync!")
                                        .setContentText("Sync not successful with Error: " + response.message())
                                        .show();
                                swipeRefreshLayout.setRefreshing(false);
                            }


                        }

                        @Override
                        public void onFailure(@NonNull Call<Issue> call, @NonNull Throwable t) {

                            Log.e("FAILUREE UPD", "FAILURE WITH ERROR: " + t.getMessage());
                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Failed to Sync!")
                                    .setContentText("Sync Failed with Error: " + t.getMessage())
                                    .show();
                            swipeRefreshLayout.setRefreshing(false);


                        }
                    });


                } while (c.moveToNext());
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Hoorraay")
                        .setContentText("All data was Synced!")
                        .show();
            }
            c.close();
            databaseManager.close();
        }
        // The local tables are cleared only once every issued entry is saved on the server.
        if (issued == 0) {
            clearDB();
            syncOnlineToOffline();
        }

    }

    /**
     * Detaching and re-attaching the same fragment destroys and re-creates its view, so
     * onCreateView and onViewCreated run again and reload the list from the database; commit()
     * applies the change later, not at once.
     */
    private void refreshFragment() {
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    /**
     * Starts the pull chain: stations, entries, registration settings, issue settings, then reload
     * of the list. Each next fetch starts once the previous one is stored; a failed fetch ends the
     * refresh with refreshFailed.
     */
    private void getStations(Map<String, String> header) {

        Api api = ServerClient.getInstance().getApi();
        api.getStations(header).enqueue(new Callback<List<Station>>() {
            @Override
            public void onResponse(@NonNull Call<List<Station>> call, @NonNull Response<List<Station>> response) {

                // Station rows are written one by one; a failed insert is only logged and the
                // chain still goes on to entries.
                if (response.isSuccessful() && response.body() != null) {
                    stationsFromDb = new ArrayList<>(response.body());

                    for (int i = 0; i < response.body().size(); i++) {

                        // Each station is rebuilt from just its id and name before insertion.
                        Station station = new Station(stationsFromDb.get(i).getId(), stationsFromDb.get(i).getStation_name());
                        if (databaseManager.addStationsFromServer(station)) {
                            Log.d(LOG, String.valueOf(stationsFromDb));
                        } else {
                            Log.d(LOG, "Failed to load stations");
                        }

                    }
                    // The next pull step starts only after every station has been handed to the
                    // database.
                    getDataClerkEntries(publicTokenHeader);
                } else {
                    refreshFailed(context, swipeRefreshLayout);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<Station>> call, @NonNull Throwable t) {
                refreshFailed(context, swipeRefreshLayout);
            }
        });
    }

    /**
     * Downloads the entries for this fragment's program and season, inserts each into the local
     * table, then moves on to registration settings.
     */
    private void getDataClerkEntries(Map<String, String> header) {

        Api api = ServerClient.getInstance().getApi();
        api.getProgramedEntries(header, program, season).enqueue(new Callback<List<Entry>>() {
            @Override
            public void onResponse(@NonNull Call<List<Entry>> call, @NonNull Response<List<Entry>> response) {

                if (response.isSuccessful() && response.body() != null) {
                    entriesFromDb = new ArrayList<>(response.body());

                    for (int i = 0; i < response.body().size(); i++) {


                        // Program and season stored with each row are this fragment's values, not
                        // fields of the downloaded entry; insert failures are only logged.
                        if (databaseManager.addEntryFromServer(entriesFromDb.get(i).getId(), entriesFromDb.get(i).getUser(),
                                entriesFromDb.get(i).getStation(), entriesFromDb.get(i).getHouse_hold_number(), entriesFromDb.get(i).getHouse_hold_name(),
                                entriesFromDb.get(i).getHouse_hold_mob_number(), entriesFromDb.get(i).getTotal_number_of_male(), entriesFromDb.get(i).getTotal_number_of_female(),
                                entriesFromDb.get(i).getVeo_or_meo_name(), entriesFromDb.get(i).getVeo_id(), 1, entriesFromDb.get(i).getData_flag(),
                                program, season,
                                entriesFromDb.get(i).getSpecial_groups(), entriesFromDb.get(i).getElderly(),
                                entriesFromDb.get(i).getOrphan(), entriesFromDb.get(i).getDisabled())) {
                            Log.d(LOG, String.valueOf(entriesFromDb));
                        } else {
                            Log.d(LOG, "Failed to load entries");
                        }

                    }
                    getDataVillageRegistrationSettings(publicTokenHeader);
                } else {
                    refreshFailed(context, swipeRefreshLayout);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<Entry>> call, @NonNull Throwable t) {

                Log.d(LOG, "Failed to load entries");
                refreshFailed(context, swipeRefreshLayout);
            }
        });

    }

    /**
     * Downloads registration date windows per village, stores each with its date_from and date_to,
     * then moves on to issue settings.
     */
    private void getDataVillageRegistrationSettings(Map<String, String> header) {

        Api api = ServerClient.getInstance().getApi();
        api.getVillageRegistrationSetting(header).enqueue(new Callback<List<VillageRegistrationSetting>>() {
            @Override
            public void onResponse(@NonNull Call<List<VillageRegistrationSetting>> call,
                                   @NonNull Response<List<VillageRegistrationSetting>> response) {

                if (response.isSuccessful()) {
                    registrationSettingsFromDb = new ArrayList<>(response.body());
                    Log.e("ERR-REG", String.valueOf(registrationSettingsFromDb));
                    for (int i = 0; i < response.body().size(); i++) {

                        if (databaseManager.addVillageRegistrationSettingsFromServer(registrationSettingsFromDb.get(i).getVillage(),
                                registrationSettingsFromDb.get(i).getDate_from(), registrationSettingsFromDb.get(i).getDate_to())) {
                            Log.d(LOG, String.valueOf(registrationSettingsFromDb));
                        } else {
                            Log.d(LOG, "Failed to load Settings");
                        }

                    }
                    getVillageIssueSettings(publicTokenHeader);
                } else {
                    refreshFailed(context, swipeRefreshLayout);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<VillageRegistrationSetting>> call, @NonNull Throwable t) {
                Log.d(LOG, "Failed to load registration settings");
                refreshFailed(context, swipeRefreshLayout);
            }
        });
    }

    /**
     * Last fetch of the pull: stores the issue date window per village, then hands over to
     * loadEntriesOnRefresh.
     */
    private void getVillageIssueSettings(Map<String, String> header) {
        Api api = ServerClient.getInstance().getApi();
        api.getVillageSetting(header).enqueue(new Callback<List<VillageIssueSetting>>() {
            @Override
            public void onResponse(@NonNull Call<List<VillageIssueSetting>> call, @NonNull Response<List<VillageIssueSetting>> response) {

                if (response.isSuccessful()) {
                    settingsFromDb = new ArrayList<>(response.body());
                    for (int i = 0; i < response.body().size(); i++) {

                        if (databaseManager.addVillageSettingsFromServer(settingsFromDb.get(i).getVillage(),
                                settingsFromDb.get(i).getIssue_date_from(), settingsFromDb.get(i).getIssue_date_to())) {
                            Log.d(LOG, String.valueOf(settingsFromDb));
                        } else {
                            Log.d(LOG, "Failed to load Settings");
                        }

                    }
                    // The last fetch is stored, so the list is read from the refreshed tables.
                    loadEntriesOnRefresh();
                } else {
                    refreshFailed(context, swipeRefreshLayout);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<VillageIssueSetting>> call, @NonNull Throwable t) {
                Log.d(LOG, "Failed to load issuing settings");
                refreshFailed(context, swipeRefreshLayout);
            }
        });
    }

    /**
     * Ends a refresh whose download failed after the local tables were cleared; pulling again
     * downloads them anew. The issues and review lists end theirs the same way.
     */
    static void refreshFailed(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        // Stops the spinner before the dialog, so the list no longer shows a refresh in progress.
        swipeRefreshLayout.setRefreshing(false);
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Refresh Failed!")
                .setContentText("Data was not downloaded, please refresh again.")
                .show();
    }


}
