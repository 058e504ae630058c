/*
 * Shows the locally stored reviewed entries that are ready to be issued, lets the user look one up
 * by coupon, and on a pull-down refresh brings the local database in line with the server.
 * onViewCreated builds the token header used by every request, fills the list from the local
 * database, and wires up the search bar and the refresh gesture. A refresh with pending local
 * changes uploads them in three chained stages, each counting down its outstanding replies before
 * starting the next, and the last stage wipes the database. The wipe is followed by four chained
 * downloads whose final step reloads the list and rebuilds this fragment's view. The stages share
 * the databaseManager field, the pending counters and the context captured when the view was made.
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
import tz.go.moh.mrcapp.adapters.IssueAdapter;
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

public class IssueFragment extends Fragment {

    /**
     * Tag for the Log.d calls in this class, including those that report what each download
     * stored.
     */
    static private final String LOG = "DatabaseHelper";
    private RecyclerView recyclerView;
    /**
     * Filled once per view in onViewCreated with the Authorization header, then passed unchanged
     * to every upload and download request below.
     */
    private Map<String, String> publicTokenHeader = new HashMap<>();
    /**
     * Holds whichever adapter the search bar last installed: coupon results after a search, or the
     * full list once the search is closed.
     */
    private IssueAdapter searchAdapter;
    /**
     * Written only inside the data clerk branch of getTotalSyncCount, as the sum of the two counts
     * kept in the next two fields.
     */
    private int totalUnsync;
    private int countUnSynced;
    private int countUnsyncedIssued;
    /**
     * withoutId, withId and issued each count the uploads of their stage that are still waiting
     * for a successful reply. The counter is shared between the loop that enqueues the requests
     * and the callbacks that lower it.
     */
    private int withoutId;
    private int withId;
    private int issued;
    /**
     * Read once when the fragment object is constructed. The three upload stages send these
     * values, while getDataClerkEntries reads its own fresh copies through the stored context.
     */
    int season = SharedPrefManager.getInstance(getContext()).getSeason();
    int program = SharedPrefManager.getInstance(getContext()).getProgram();
    /**
     * This list and the next three hold the latest download of their kind. Each successful
     * response replaces the list as a whole instead of merging into it.
     */
    private ArrayList<Station> stationsFromDb = new ArrayList<>();
    private ArrayList<Entry> entriesFromDb = new ArrayList<>();
    private ArrayList<VillageRegistrationSetting> registrationSettingsFromDb = new ArrayList<>();
    private ArrayList<VillageIssueSetting> settingsFromDb = new ArrayList<>();
    private ArrayList<IssueEntry> issuedEntriesFromDb = new ArrayList<>();
    private MaterialSearchBar materialSearchBar;
    /**
     * Backs the unfiltered adapter. onViewCreated creates it fresh, loadEntriesToIssueFromDb
     * appends to it, and loadEntriesToIssueOnRefresh clears and refills it.
     */
    private List<Entry> entryIssueList;
    /**
     * Each upload stage replaces this with a new DatabaseManager, so reply callbacks and later
     * download steps use whichever instance was assigned last.
     */
    private DatabaseManager databaseManager;
    // The refresh callbacks use this context, since they can arrive after the user has moved to
    // another screen, when getContext() is null.
    private Context context;
    /**
     * Its spinner turns on when a pull starts. loadEntriesToIssueOnRefresh turns it off, and so
     * does any upload reply that is refused or fails.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all wiring happens in onViewCreated, once the child views can
        // be found.
        return inflater.inflate(R.layout.issue_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();

        //DB Helper
        databaseManager = new DatabaseManager(getContext());
        // The header value is the word Token, a space and the saved token key. HashMap.put
        // replaces the previous value, so each rebuild of the view picks up the token saved at
        // that moment.
        publicTokenHeader.put("Authorization", "Token " + SharedPrefManager.getInstance(getContext()).getToken().getKey());

        //  list of entries to issue
        entryIssueList = new ArrayList<Entry>();

        recyclerView = view.findViewById(R.id.recyclerIssuesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        materialSearchBar = view.findViewById(R.id.issue_search_bar);
        materialSearchBar.setHint("Search...");
        materialSearchBar.setCardViewElevation(10);
        //  load data to list
        loadEntriesToIssueFromDb();

        //  search
        materialSearchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //  filter
                List<String> suggest = new ArrayList<>();

                for (String search : suggest) {
                    if (search.toLowerCase().contains(materialSearchBar.getText().toLowerCase()))
                        suggest.add(search);
                }

                materialSearchBar.setLastSuggestions(suggest);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Both search callbacks act only on the recycler's adapter; the button callback does
        // nothing.
        materialSearchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onSearchStateChanged(boolean enabled) {
                // Closing the search swaps the coupon results for a new adapter over
                // entryIssueList. Search never changes that list, so the full list comes back
                // exactly as last loaded.
                if (!enabled) {
                    //  restore list
                    searchAdapter = new IssueAdapter(getContext(), entryIssueList, databaseManager);
                    recyclerView.setAdapter(searchAdapter);
                }

            }

            @Override
            public void onSearchConfirmed(CharSequence text) {
                // The list shown changes only when the user confirms a search; typing alone does
                // not replace the adapter.
                startSearch(text.toString());
            }

            @Override
            public void onButtonClicked(int buttonCode) {

            }
        });

        swipeRefreshLayout = view.findViewById(R.id.pullDownRefreshIssues);
        // The refresh gesture is the only place in this class that starts either the upload chain
        // or the download chain.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //  sync Data from local to online, empty offline database then sync from online to local
                swipeRefreshLayout.setRefreshing(true);
                // SwipeRefreshLayout calls onRefresh on the UI thread, so the Handler binds to
                // that looper and the Runnable runs there 2000 ms later, while the spinner set
                // just above keeps turning.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is done when the user has left the screen during the delay.
                        if (!isAdded()) {
                            return;
                        }
                        // The decision uses the count at the moment of the pull. Zero, which is
                        // always the case for non-clerks, goes straight to wiping and downloading.
                        // Any positive count uploads first, and once every row is sent that upload
                        // chain ends in the same wipe and download.
                        if (NetworkManager.checkNetworkConnection(getContext())) {
                            //  only sync to local if there are no local changes
                            if (getTotalSyncCount() <= 0) {
                                //  sync from online to offline local db
                                clearDB();
                                syncOnlineToOffline();
                            } else //  local to online sync
                            {
                                // Starts the chain at syncEntriesWithoutId. The spinner stays on
                                // until a refused or failed upload reply stops it, or until
                                // loadEntriesToIssueOnRefresh stops it after the downloads.
                                syncLocalToOnline();
                            }
                        } else {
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
     * Coupon lookup: the adapter is built over the rows getIssueEntryByCoupon returns, leaving
     * entryIssueList untouched for when the search is closed.
     */
    private void startSearch(String text) {
        searchAdapter = new IssueAdapter(context, databaseManager.getIssueEntryByCoupon(text), databaseManager);
        recyclerView.setAdapter(searchAdapter);

    }

    /**
     * Final step of the download chain, called only from getVillageIssueSettings after the last
     * settings are stored. It schedules a rebuild of this view, shows a success dialog, reloads
     * the list from the local database and stops the spinner.
     */
    private void loadEntriesToIssueOnRefresh() {
        // A screen the user has left is built anew when shown again.
        if (isAdded()) {
            // The detach and attach are committed, not run at once, so the rest of this method
            // still works on the current views. When the transaction runs, onViewCreated creates a
            // new list and loads it again.
            refreshFragment();
        }
        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Refresh Successful!")
                .setContentText("Data was successfully refreshed.\nClick the Issues Button to update the list.").show();
        //  load list from local database
        Cursor databaseEntries = databaseManager.getAllReviewedEntries();
        // Columns 0 to 18 are read in the order of the Entry constructor's parameters, so the
        // query behind getAllReviewedEntries must return its columns in that same order;
        // loadEntriesToIssueFromDb relies on the same order.
        if (databaseEntries.moveToFirst()) {
            // Clearing here makes the refreshed rows replace the ones loaded when the view was
            // created, instead of being added after them.
            entryIssueList.clear();
            do {
                Entry entry = new Entry(
                        databaseEntries.getInt(0),
                        databaseEntries.getInt(1),
                        databaseEntries.getInt(2),
                        databaseEntries.getInt(3),
                        databaseEntries.getString(4),
                        databaseEntries.getString(5),
                        databaseEntries.getString(6),
                        databaseEntries.getInt(7),
                        databaseEntries.getInt(8),
                        databaseEntries.getString(9),
                        databaseEntries.getInt(10),
                        databaseEntries.getString(11),
                        databaseEntries.getString(12),
                        databaseEntries.getInt(13),
                        databaseEntries.getInt(14),
                        databaseEntries.getInt(15),
                        databaseEntries.getInt(16),
                        databaseEntries.getInt(17),
                        databaseEntries.getInt(18));
                entryIssueList.add(entry);
            } while (databaseEntries.moveToNext());

            // A new adapter is set instead of notifying the old one, so the recycler shows the
            // refilled list.
            IssueAdapter adapter = new IssueAdapter(context, entryIssueList, databaseManager);
            recyclerView.setAdapter(adapter);
        } else {
            Log.d(LOG, String.valueOf(databaseEntries));
            IssueAdapter adapter = new IssueAdapter(context, entryIssueList, databaseManager);
            recyclerView.setAdapter(adapter);
        }
        //  stop refreshing animation
        swipeRefreshLayout.setRefreshing(false);

        //  close db
        databaseEntries.close();
        databaseManager.close();
    }

    //  Load entries to list
    private void loadEntriesToIssueFromDb() {
        //  load list from local database
        Cursor databaseEntries = databaseManager.getAllReviewedEntries();

        // Appends without clearing. This causes no duplicates because onViewCreated gives
        // entryIssueList a new empty list just before calling this method.
        if (databaseEntries.moveToFirst()) {
            do {
                Entry entry = new Entry(
                        databaseEntries.getInt(0),
                        databaseEntries.getInt(1),
                        databaseEntries.getInt(2),
                        databaseEntries.getInt(3),
                        databaseEntries.getString(4),
                        databaseEntries.getString(5),
                        databaseEntries.getString(6),
                        databaseEntries.getInt(7),
                        databaseEntries.getInt(8),
                        databaseEntries.getString(9),
                        databaseEntries.getInt(10),
                        databaseEntries.getString(11),
                        databaseEntries.getString(12),
                        databaseEntries.getInt(13),
                        databaseEntries.getInt(14),
                        databaseEntries.getInt(15),
                        databaseEntries.getInt(16),
                        databaseEntries.getInt(17),
                        databaseEntries.getInt(18));
                entryIssueList.add(entry);
            } while (databaseEntries.moveToNext());
            Log.d(LOG, String.valueOf(databaseEntries));
            IssueAdapter adapter = new IssueAdapter(context, entryIssueList, databaseManager);
            recyclerView.setAdapter(adapter);
        } else {
            // With no rows, an adapter over the empty list is still installed, so the recycler
            // shows an empty list rather than having no adapter.
            Log.d(LOG, String.valueOf(databaseEntries));
            IssueAdapter adapter = new IssueAdapter(context, entryIssueList, databaseManager);
            recyclerView.setAdapter(adapter);
        }

        //  close db
        databaseEntries.close();
    }

    /**
     * For a data clerk, 2 unsynced entries and 1 unsynced issue give 2 + 1 = 3, which sends the
     * refresh down the upload path. The two parts stay in countUnSynced and countUnsyncedIssued.
     */
    private int getTotalSyncCount() {
        //  count unsynced data only for data clerks
        if (SharedPrefManager.getInstance(context).isDataClerk()) {
            countUnSynced = databaseManager.countUnSyncedEntries();
            countUnsyncedIssued = databaseManager.countUnSyncedIssuedEntries();
            totalUnsync = countUnSynced + countUnsyncedIssued; //  take into consideration all types of data

        }
        // For any other user the field is returned unchanged, since nothing else in this class
        // writes it.
        return totalUnsync;
    }

    /**
     * Delegates the wipe to DatabaseManager.clearDB. Both callers run it just before
     * syncOnlineToOffline.
     */
    private void clearDB() {
        databaseManager.clearDB();
    }

    //  refresh this fragment only
    private void refreshFragment() {
        // Detaching and re-attaching the same instance destroys and recreates its view while
        // keeping its fields, so onCreateView and onViewCreated run again.
        getFragmentManager()
                .beginTransaction()
                .detach(this)
                .attach(this)
                .commit();
    }

    //  sync data from offline to online starts and sync entries without id
    private void syncLocalToOnline() {
        //  sync entries to server without id

        syncEntriesWithoutId(publicTokenHeader);
    }

    /**
     * First stage of the upload chain: entries without a server id, then entries with one, then
     * issued entries, then wipe and download. Each stage marks its rows synced as the server saves
     * them and starts the next one once nothing is waiting for a reply; a refused or failed request
     * stops the chain and nothing is wiped.
     */
    private void syncEntriesWithoutId(Map<String, String> publicTokenHeader) {
        // The new manager goes into the field, which the success callbacks below read when their
        // replies arrive.
        this.databaseManager = new DatabaseManager(context);
        //  check for local changes
        withoutId = this.databaseManager.countUnSyncedEntriesWithoutIDFromLocalServer();
        // When the count is zero, no cursor is opened and nothing is closed, and the chain moves on
        // to syncEntriesWithId.
        if (withoutId > 0) {
            Cursor cursor = this.databaseManager.readUnSyncedEntriesWithoutIDFromLocalToServer();
            // From here withoutId counts the rows of this batch still waiting for a reply.
            withoutId = cursor.getCount();
            // If the count query found rows but this cursor is empty, the counter has just become
            // zero. The all-synced dialog is then shown, and the check below goes straight on to
            // syncEntriesWithId.
            if (cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name here, unlike in the list loaders, so the
                    // query's column order does not matter. The full record is sent, and the id in
                    // the reply is stored against the local row.
                    ServerEntry serverEntry = new ServerEntry(cursor.getInt(cursor.getColumnIndex("user")),
                            cursor.getInt(cursor.getColumnIndex("station")),
                            cursor.getString(cursor.getColumnIndex("house_hold_number")),
                            cursor.getString(cursor.getColumnIndex("house_hold_name")),
                            cursor.getString(cursor.getColumnIndex("house_hold_mob_number")),
                            cursor.getInt(cursor.getColumnIndex("total_number_of_male")),
                            cursor.getInt(cursor.getColumnIndex("total_number_of_female")),
                            cursor.getString(cursor.getColumnIndex("veo_or_meo_name")),
                            cursor.getString(cursor.getColumnIndex("data_flag")),
                            cursor.getInt(cursor.getColumnIndex("veo_id")),
                            cursor.getInt(cursor.getColumnIndex("season")),
                            cursor.getInt(cursor.getColumnIndex("program")),
                            cursor.getInt(cursor.getColumnIndex("special_groups")),
                            cursor.getInt(cursor.getColumnIndex("elderly")),
                            cursor.getInt(cursor.getColumnIndex("orphan")),
                            cursor.getInt(cursor.getColumnIndex("disabled"))); // what needed to be sent to server
                    // The local key is captured per row, so each callback flags exactly the row it
                    // sent, even though all the requests are in flight together.
                    int table_id = cursor.getInt(cursor.getColumnIndex("table_id"));

                    //   sync changes to server
                    Api api = ServerClient.getInstance().getApi();
                    // One request per row is enqueued without waiting. For 3 rows all three are in
                    // flight, and withoutId stays 3 until replies arrive.
                    api.saveProgramedEntryToServer(
                            publicTokenHeader, serverEntry, program, season)
                            .enqueue(new Callback<Entry>() {
                                @Override
                                public void onResponse(Call<Entry> call, Response<Entry> response) {
                                    if (response.isSuccessful()) {
                                        // A success dialog is shown for every saved row, so a
                                        // batch of 3 rows shows 3 dialogs.
                                        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText("Sync Successful!")
                                                .setContentText("Data was successfully synced to Remote Server")
                                                .show();
                                        // The id the server returned is written to the row first,
                                        // and then updateEntryAfterSync flags the row with 1.
                                        databaseManager.updateEntryIdAfterSync(table_id, response.body().getId());
                                        databaseManager.updateEntryAfterSync(table_id, 1);
                                        // Pre-decrement: with 3 rows, the replies take the counter
                                        // through 2, 1 and 0, and only the third success re-enters
                                        // this method. The re-entry recounts; if nothing is left
                                        // it falls through to syncEntriesWithId, otherwise it
                                        // sends another batch.
                                        if (--withoutId == 0) {
                                            syncEntriesWithoutId(publicTokenHeader);
                                        }

                                    } else {
                                        //  to know what is not sync (failed)
                                        Log.e("NOOTIII", serverEntry.getHouse_hold_name() + "-" + serverEntry.getHouse_hold_number());
                                        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                                .setTitleText("Failed to Sync without ID!")
                                                .setContentText("Sync not successful with Error: " + response.message())
                                                .show();
                                        // A refused row leaves the counter above zero, so the
                                        // countdown can never reach zero and the stage never
                                        // re-enters. The spinner is stopped here instead.
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }

                                @Override
                                public void onFailure(Call<Entry> call, Throwable t) {
                                    //  to know what is not sync (failed)
                                    Log.e("NOOTIII", serverEntry.getHouse_hold_name() + "-" + serverEntry.getHouse_hold_number());
                                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Failed to Sync!")
                                            .setContentText("Sync Failed with Error: " + t.getMessage())
                                            .show();
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                } while (cursor.moveToNext());
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Hoorraay")
                        .setContentText("All data was Synced!")
                        .show();
            }

            //  close
            cursor.close();
            this.databaseManager.close();
        }

        //  Sync with Id
        if (withoutId == 0) {
            // After a batch is enqueued, this check usually sees replies still pending, so moving
            // on is left to the last successful reply. It passes here at once when there was
            // nothing to send or the cursor was empty.
            syncEntriesWithId(publicTokenHeader);
        }

    }

    /**
     * This is the second stage. It runs once no request of the first stage is waiting for a reply.
     */
    private void syncEntriesWithId(Map<String, String> publicTokenHeader) {
        // Same pattern as the first stage, applied to rows that already have a server id.
        this.databaseManager = new DatabaseManager(context);
        //  check for local changes
        withId = this.databaseManager.countUnSyncedEntriesWithIDFromLocalServer();
        if (withId > 0) {
            Cursor cursor = this.databaseManager.readUnSyncedEntriesWithIDFromLocalToServer();
            // From here withId counts the rows of this batch still waiting for a reply.
            withId = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    // An update carries only the editable fields; the user, station and household
                    // number are not sent. The row's server id travels separately as a request
                    // argument.
                    ServerEntryUpdate serverEntryUpdate = new ServerEntryUpdate(
                            cursor.getString(cursor.getColumnIndex("house_hold_name")),
                            cursor.getString(cursor.getColumnIndex("house_hold_mob_number")),
                            cursor.getInt(cursor.getColumnIndex("total_number_of_male")),
                            cursor.getInt(cursor.getColumnIndex("total_number_of_female")),
                            cursor.getString(cursor.getColumnIndex("data_flag")),
                            cursor.getInt(cursor.getColumnIndex("special_groups")),
                            cursor.getInt(cursor.getColumnIndex("elderly")),
                            cursor.getInt(cursor.getColumnIndex("orphan")),
                            cursor.getInt(cursor.getColumnIndex("disabled"))); // what needed to be sent to server

                    // The server id from the row is passed alongside the body, while table_id is
                    // the local key used to flag the row.
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int table_id = cursor.getInt(cursor.getColumnIndex("table_id"));
                    //  sync changes to server
                    ServerClient.getInstance().getApi().updateProgramedEntryToServer(
                            publicTokenHeader,
                            id,
                            serverEntryUpdate, program, season)
                            .enqueue(new Callback<Entry>() {
                                @Override
                                public void onResponse(Call<Entry> call, Response<Entry> response) {
                                    if (response.isSuccessful()) {
                                        Log.e("SYNCEDD UPD", serverEntryUpdate.getHouse_hold_name() + "-" + serverEntryUpdate.getHouse_hold_name());
                                        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText("Sync Successful!")
                                                .setContentText("Data was successfully synced to Remote Server")
                                                .show();
                                        // No id is stored here because the row already has one;
                                        // only the synced flag is set.
                                        databaseManager.updateEntryAfterSync(table_id, 1);
                                        // Same countdown as the first stage: the last success
                                        // recounts and, when no rows remain, moves on to
                                        // syncIssuedEntries.
                                        if (--withId == 0) {
                                            syncEntriesWithId(publicTokenHeader);
                                        }

                                    } else {
                                        //  to know what is not sync (failed)
                                        Log.e("NOOTIII UPD", serverEntryUpdate.getHouse_hold_name() + "-" + id);
                                        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                                .setTitleText("Failed to Sync with ID!")
                                                .setContentText("Sync not successful with Error: " + response.message())
                                                .show();
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }

                                @Override
                                public void onFailure(Call<Entry> call, Throwable t) {
                                    Log.e("FAILUREE UPD", "FAILURE WITH ERROR: " + t.getMessage());
                                    call.cancel();
                                    //  to know what is not sync (failed)
                                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Failed to Sync!")
                                            .setContentText("Sync Failed with Error: " + t.getMessage())
                                            .show();
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                } while (cursor.moveToNext());
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Hoorraay")
                        .setContentText("All data was Synced!")
                        .show();
            }

            //  close
            cursor.close();
            this.databaseManager.close();
        }

        //  Sync Issued Entries
        if (withId == 0) {
            syncIssuedEntries(publicTokenHeader);
        }

    }

    /**
     * This is the third stage. Once every issue upload is saved, it wipes the local database and
     * starts the download; a failed upload keeps its row.
     */
    private void syncIssuedEntries(Map<String, String> params) {
        this.databaseManager = new DatabaseManager(context);

        // Here the counter keeps the result of the count query, and each successful reply lowers
        // it by one.
        issued = this.databaseManager.countUnSyncedIssuedFromLocalServer();
        if (issued > 0) {
            Cursor cursorIssues = this.databaseManager.getAllUnsyncedEntries();

            if (cursorIssues.moveToFirst()) {
                do {
                    //  create an issue
                    Issue issue = new Issue(
                            cursorIssues.getInt(cursorIssues.getColumnIndex("no_of_males")),
                            cursorIssues.getInt(cursorIssues.getColumnIndex("no_of_females")),
                            cursorIssues.getInt(cursorIssues.getColumnIndex("entry")),
                            cursorIssues.getInt(cursorIssues.getColumnIndex("season")),
                            cursorIssues.getInt(cursorIssues.getColumnIndex("program"))
                    );
                    // Local key of the issue row, which updateIssueAfterSync flags on success.
                    int table_id = cursorIssues.getInt(cursorIssues.getColumnIndex("table_id"));
                    // Each Issue takes its counts, its entry, its season and its program from the
                    // row, while the request itself is sent with the fragment's program and season
                    // fields.
                    ServerClient.getInstance().getApi().saveProgramedNewSyncedIssue(params, issue, program, season)
                            .enqueue(new Callback<Issue>() {
                                @Override
                                public void onResponse(Call<Issue> call, Response<Issue> response) {
                                    if (response.isSuccessful()) {
                                        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                                .setTitleText("Sync Successful!")
                                                .setContentText("Data was successfully synced to Remote Server")
                                                .show();
                                        databaseManager.updateIssueAfterSync(table_id, 1);
                                        // With 2 pending issues, the second success brings the
                                        // counter to 0 and re-enters. The recount finds no issues
                                        // left, so the wipe and download below run.
                                        if (--issued == 0) {
                                            syncIssuedEntries(params);
                                        }

                                    } else {
                                        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                                .setTitleText("Failed to Sync!")
                                                .setContentText("Sync not successful with Error: " + response.message())
                                                .show();
                                        // A refused issue keeps the counter above zero, so the
                                        // wipe below is not reached during this refresh.
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }

                                @Override
                                public void onFailure(Call<Issue> call, Throwable t) {
                                    Log.e("FAILUREE UPD", "FAILURE WITH ERROR: " + t.getMessage());
                                    //  to know what is not sync (failed)
                                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Failed to Sync!")
                                            .setContentText("Sync Failed with Error: " + t.getMessage())
                                            .show();
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                } while (cursorIssues.moveToNext());
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Hoorraay")
                        .setContentText("All data was Synced!")
                        .show();
            }
            cursorIssues.close();
            this.databaseManager.close();
        }

        // Zero is seen here either when nothing was pending on entry, or on the recount made by
        // the last successful reply.
        if (issued == 0) {
            //  empty offline database
            clearDB();
            //  sync entries from remote database to offline local DB
            syncOnlineToOffline();
        }
    }

    //    sync data from online to offline
    private void syncOnlineToOffline() {
        //  clear sqlite db
        clearDB();
        //  load data to local database
        //  stations from server
        getStations(publicTokenHeader);
    }

    /**
     * The four downloads run one after another: each next one starts once the previous one is
     * stored, and a failed one ends the refresh with HomeAddFragment.refreshFailed.
     */
    private void getStations(Map<String, String> publicTokenHeader) {
        // Stations come first. The entries request is made only from the success branch, after
        // every station has been offered to the database.
        ServerClient.getInstance().getApi().getStations(publicTokenHeader)
                .enqueue(new Callback<List<Station>>() {
                    @Override
                    public void onResponse(Call<List<Station>> call, Response<List<Station>> response) {
                        // A refused reply or an empty body ends the chain here, before anything is
                        // inserted.
                        if (!response.isSuccessful() || response.body() == null) {
                            HomeAddFragment.refreshFailed(context, swipeRefreshLayout);
                            return;
                        }
                        // The body is copied into a new list that replaces stationsFromDb; the
                        // loop bound uses the body's size, which is the same.
                        stationsFromDb = new ArrayList<>(response.body());
                        //  add stations to local database
                        for (int i = 0; i < response.body().size(); i++) {
                            // A new Station is built from only the id and name of each downloaded
                            // one, and that object is what gets stored.
                            Station station = new Station(
                                    stationsFromDb.get(i).getId(),
                                    stationsFromDb.get(i).getStation_name());
                            // A failed insert is only logged; the loop and the chain carry on, so
                            // one bad row does not stop the refresh.
                            if (databaseManager.addStationsFromServer(station)) {
                                Log.d(LOG, String.valueOf(stationsFromDb));
                            } else {
                                Log.d(LOG, "Failed to load stations");
                            }
                        }
                        //    entries from server
                        getDataClerkEntries(publicTokenHeader);

                    }

                    @Override
                    public void onFailure(Call<List<Station>> call, Throwable t) {
                        HomeAddFragment.refreshFailed(context, swipeRefreshLayout);
                    }
                });
    }

    /**
     * Second download: it runs only after the stations are stored and, on success, requests the
     * village registration settings.
     */
    private void getDataClerkEntries(Map<String, String> params) {
        // Program and season are read again from preferences through the stored context, shadowing
        // the fields, so the download asks for the current selection.
        int season = SharedPrefManager.getInstance(context).getSeason();
        int program = SharedPrefManager.getInstance(context).getProgram();
        ServerClient.getInstance().getApi().getProgramedEntries(params, program, season)
                .enqueue(new Callback<List<Entry>>() {
                    @Override
                    public void onResponse(Call<List<Entry>> call, Response<List<Entry>> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            HomeAddFragment.refreshFailed(context, swipeRefreshLayout);
                            return;
                        }
                        entriesFromDb = new ArrayList<>(response.body());
                        //  add entries to local database
                        for (int i = 0; i < response.body().size(); i++) {
                            // Each downloaded entry is stored with the program and season read
                            // above, and a failed insert is only logged.
                            if (databaseManager.addEntryFromServer(
                                    entriesFromDb.get(i).getId(),
                                    entriesFromDb.get(i).getUser(),
                                    entriesFromDb.get(i).getStation(),
                                    entriesFromDb.get(i).getHouse_hold_number(),
                                    entriesFromDb.get(i).getHouse_hold_name(),
                                    entriesFromDb.get(i).getHouse_hold_mob_number(),
                                    entriesFromDb.get(i).getTotal_number_of_male(),
                                    entriesFromDb.get(i).getTotal_number_of_female(),
                                    entriesFromDb.get(i).getVeo_or_meo_name(),
                                    entriesFromDb.get(i).getVeo_id(), 1,
                                    entriesFromDb.get(i).getData_flag(),
                                    program,
                                    season,
                                    entriesFromDb.get(i).getSpecial_groups(),
                                    entriesFromDb.get(i).getElderly(),
                                    entriesFromDb.get(i).getOrphan(),
                                    entriesFromDb.get(i).getDisabled())) {
                                Log.d(LOG, String.valueOf(entriesFromDb));
                            } else {
                                Log.d(LOG, "Failed to load entries");
                            }
                        }
                        //    village registration settings from server
                        getDataVillageRegistrationSettings(publicTokenHeader);

                    }

                    @Override
                    public void onFailure(Call<List<Entry>> call, Throwable t) {
                        Log.d(LOG, "Failed to load entries");
                        HomeAddFragment.refreshFailed(context, swipeRefreshLayout);
                    }
                });
    }

    /**
     * Third download: on success it requests the issue settings, and on failure it ends the chain.
     */
    private void getDataVillageRegistrationSettings(Map<String, String> params) {
        ServerClient.getInstance().getApi().getVillageRegistrationSetting(params)
                .enqueue(new Callback<List<VillageRegistrationSetting>>() {
                    @Override
                    public void onResponse(Call<List<VillageRegistrationSetting>> call, Response<List<VillageRegistrationSetting>> response) {
                        // Like the stations and entries callbacks, this one skips insertion when
                        // the response is not successful.
                        if (response.isSuccessful()){
                            // Each setting is stored as its village with date_from and date_to,
                            // and a failed insert is only logged.
                            registrationSettingsFromDb = new ArrayList<>(response.body());
                            Log.e("ERR-REG", String.valueOf(registrationSettingsFromDb));
                            //  add registration settings to local database
                            for (int i = 0; i < response.body().size(); i++) {
                                if (databaseManager.addVillageRegistrationSettingsFromServer(
                                        registrationSettingsFromDb.get(i).getVillage(),
                                        registrationSettingsFromDb.get(i).getDate_from(),
                                        registrationSettingsFromDb.get(i).getDate_to())) {
                                    Log.d(LOG, String.valueOf(registrationSettingsFromDb));
                                } else {
                                    Log.d(LOG, "Failed to load Settings");
                                }
                            }
                            //    village issue settings from server
                            getVillageIssueSettings(publicTokenHeader);
                        } else {
                            // A refused reply ends the chain before the issue settings are
                            // requested.
                            HomeAddFragment.refreshFailed(context, swipeRefreshLayout);
                        }

                    }

                    @Override
                    public void onFailure(Call<List<VillageRegistrationSetting>> call, Throwable t) {
                        Log.d(LOG, "Failed to load registration settings");
                        HomeAddFragment.refreshFailed(context, swipeRefreshLayout);
                    }
                });
    }

    /**
     * Last download: only its success leads to loadEntriesToIssueOnRefresh, which reloads the list
     * and stops the spinner.
     */
    private void getVillageIssueSettings(Map<String, String> params) {
        ServerClient.getInstance().getApi().getVillageSetting(params)
                .enqueue(new Callback<List<VillageIssueSetting>>() {
                    @Override
                    public void onResponse(Call<List<VillageIssueSetting>> call, Response<List<VillageIssueSetting>> response) {
                        // This also skips insertion on an unsuccessful response, and ends the
                        // refresh with HomeAddFragment.refreshFailed.
                        if (response.isSuccessful()) {
                            // Each issue setting is stored as its village with issue_date_from and
                            // issue_date_to, and failed inserts are only logged.
                            settingsFromDb = new ArrayList<>(response.body());
                            //  add issue settings to local database
                            for (int i = 0; i < response.body().size(); i++) {
                                if (databaseManager.addVillageSettingsFromServer(
                                        settingsFromDb.get(i).getVillage(),
                                        settingsFromDb.get(i).getIssue_date_from(),
                                        settingsFromDb.get(i).getIssue_date_to())) {
                                    Log.d(LOG, String.valueOf(settingsFromDb));
                                } else {
                                    Log.d(LOG, "Failed to load Settings");
                                }
                            }
                            //   Then refresh fragment and show dialog with success
                            loadEntriesToIssueOnRefresh();
                        } else {
                            HomeAddFragment.refreshFailed(context, swipeRefreshLayout);
                        }

                    }

                    @Override
                    public void onFailure(Call<List<VillageIssueSetting>> call, Throwable t) {
                        Log.d(LOG, "Failed to load issuing settings");
                        HomeAddFragment.refreshFailed(context, swipeRefreshLayout);
                    }
                });
    }
}
