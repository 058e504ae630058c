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
import tz.go.moh.mrcapp.adapters.ReviewAdapter;
import tz.go.moh.mrcapp.apis.ServerClient;
import tz.go.moh.mrcapp.models.Entry;
import tz.go.moh.mrcapp.models.IssueEntry;
import tz.go.moh.mrcapp.models.servermodels.ServerIssueUpdateEntry;
import tz.go.moh.mrcapp.network.NetworkManager;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

/**
 * Lists the entries saved in the local DB for review. It lets the user search them by coupon, and
 * a pull-down refresh pushes unsynced reviews to the server before reloading everything from the
 * server into the local DB.
 */
public class ReviewFragment extends Fragment {

    /**
     * Filled in onViewCreated as "Token <key>". Every server call in this fragment reads it, so it
     * must be set before any refresh runs.
     */
    private Map<String, String> publicTokenHeader = new HashMap<>();

    private static final String LOG = "DatabaseHelper";

    private int veoReviewed;
    private int totalUnsync;
    private RecyclerView veoRecyclerView;
    private ReviewAdapter searchAdapter;
    private MaterialSearchBar materialSearchBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Entry> entryReviewList;
    private ArrayList<Entry> veoEntriesFromDb = new ArrayList<>();
    private ArrayList<IssueEntry> issuedEntriesFromDb = new ArrayList<>();
    private DatabaseManager databaseManager;
    // The refresh callbacks use this context, since they can arrive after the user has moved to
    // another screen, when getContext() is null.
    private Context context;

    int season = SharedPrefManager.getInstance(getContext()).getSeason();
    int program = SharedPrefManager.getInstance(getContext()).getProgram();

    public ReviewFragment() {
        //Empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();

        databaseManager = new DatabaseManager(getContext());

        // This must happen before the refresh listener is registered, because both sync paths pass
        // publicTokenHeader to the API.
        publicTokenHeader.put("Authorization", "Token " + SharedPrefManager.getInstance(getContext()).getToken().getKey());

        entryReviewList = new ArrayList<>();
        veoRecyclerView = view.findViewById(R.id.recyclerReviewList);
        veoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        materialSearchBar = view.findViewById(R.id.review_search_bar);
        materialSearchBar.setHint("Search...");
        materialSearchBar.setCardViewElevation(10);

        //Load all saved entries into the review list
        this.loadEntriesToIssueFromDb();

        materialSearchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //No code to implement here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Build the suggestions matching the search text
                List<String> suggest = new ArrayList<>();
                for (String search : suggest) {
                    if (search.toLowerCase().contains(materialSearchBar.getText().toLowerCase())) {
                        suggest.add(search);
                    }
                }
                materialSearchBar.setLastSuggestions(suggest);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No code to implement here
            }
        });

        materialSearchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onSearchStateChanged(boolean enabled) {
                // Closing search puts back an adapter over entryReviewList, the full list,
                // replacing the coupon results that startSearch set.
                if (!enabled) {
                    //Search closed: show the full list again
                    searchAdapter = new ReviewAdapter(getContext(), entryReviewList, databaseManager);
                    veoRecyclerView.setAdapter(searchAdapter);
                }
            }

            @Override
            public void onSearchConfirmed(CharSequence search) {
                // The typed text goes to the coupon lookup exactly as entered.
                startSearch(search.toString());
            }

            @Override
            public void onButtonClicked(int buttonCode) {
                // No code to implement here
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.pullDownRefreshReviews);

        //Set on button refresh for swipe refresh layout
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Set swipeRefreshLayout to true
                swipeRefreshLayout.setRefreshing(true);

                // Run the refresh after a 2 second delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is done when the user has left the screen during the delay.
                        if (!isAdded()) {
                            return;
                        }

                        //Check pending data sync
                        final int totalCount = getTotalSyncCount();

                        // If  data sync is  > 0 do sync then refresh data

                        if (NetworkManager.checkNetworkConnection(getContext())) {

                            // Both branches end in a reload from the server. syncLocalToOnline
                            // calls syncOnlineToOffline itself once every PUT is saved; a failed
                            // PUT stops it before the local DB is cleared.
                            if (totalCount > 0) {
                                syncLocalToOnline();
                            } else {
                                clearDB();
                                syncOnlineToOffline();
                            }

                        } else {
                            // Without a network nothing is cleared, and the local rows stay as
                            // they are.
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

    private void refreshFragment() {
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    /**
     * Matching is done entirely by getReviewEntryByCoupon. The result replaces the adapter but
     * does not change entryReviewList.
     */
    private void startSearch(String trim) {

        searchAdapter = new ReviewAdapter(context, databaseManager.getReviewEntryByCoupon(trim), databaseManager);
        veoRecyclerView.setAdapter(searchAdapter);
    }

    private void loadReviewedEntriesOnRefresh() {

        // A screen the user has left is built anew when shown again.
        if (isAdded()) {
            refreshFragment();
        }

        // The downloads that lead here are stored, so the list is read from the refreshed DB.
        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Refresh Successful!")
                .setContentText("Data was successfully refreshed.\nClick the Review Button to update the list.")
                .show();

        //Reload all saved entries
        Cursor mEntries = databaseManager.getAllSavedEntries();

        // The list is cleared only when the cursor has rows. With an empty result, the previous
        // entries stay in entryReviewList.
        if (mEntries.moveToFirst()) {
            entryReviewList.clear();
            // Columns 0 to 18 are read by position. Their order must match both the Entry
            // constructor parameters and the column order returned by getAllSavedEntries.
            do {
                // Add entries to the Entry Class and List of entries
                final Entry reviewEntry = new Entry(
                        mEntries.getInt(0), mEntries.getInt(1),
                        mEntries.getInt(2), mEntries.getInt(3),
                        mEntries.getString(4), mEntries.getString(5),
                        mEntries.getString(6), mEntries.getInt(7),
                        mEntries.getInt(8), mEntries.getString(9),
                        mEntries.getInt(10), mEntries.getString(11),
                        mEntries.getString(12), mEntries.getInt(13),
                        mEntries.getInt(14), mEntries.getInt(15),
                        mEntries.getInt(16), mEntries.getInt(17),
                        mEntries.getInt(18));
                entryReviewList.add(reviewEntry);

            } while (mEntries.moveToNext());

            // Create a new Adapter into an Arraylist of  entries
            final ReviewAdapter adapter = new ReviewAdapter(context, entryReviewList, databaseManager);
            veoRecyclerView.setAdapter(adapter);
        } else {

            // No saved entries in the DB
            Log.d(LOG, String.valueOf(mEntries));
            final ReviewAdapter adapter = new ReviewAdapter(context, entryReviewList, databaseManager);
            veoRecyclerView.setAdapter(adapter);
        }
        // This stops the spinner started in onRefresh. It runs whether or not any rows were found.
        swipeRefreshLayout.setRefreshing(false);
        mEntries.close();
    }

    //Load saved entries from the local DB into the review list
    private void loadEntriesToIssueFromDb() {

        // Rows are appended without clearing first. This relies on entryReviewList being freshly
        // created just before, in onViewCreated.
        Cursor mEntries = databaseManager.getAllSavedEntries();

        if (mEntries.moveToFirst()) {
            // This uses the same positional column mapping as loadReviewedEntriesOnRefresh. A
            // change to one must be made in the other too.
            do {
                // Add entries to the Entry Class and List of entries
                final Entry reviewEntry = new Entry(
                        mEntries.getInt(0), mEntries.getInt(1),
                        mEntries.getInt(2), mEntries.getInt(3),
                        mEntries.getString(4), mEntries.getString(5),
                        mEntries.getString(6), mEntries.getInt(7),
                        mEntries.getInt(8), mEntries.getString(9),
                        mEntries.getInt(10), mEntries.getString(11),
                        mEntries.getString(12), mEntries.getInt(13),
                        mEntries.getInt(14), mEntries.getInt(15),
                        mEntries.getInt(16), mEntries.getInt(17),
                        mEntries.getInt(18));

                entryReviewList.add(reviewEntry);

            } while (mEntries.moveToNext());

            // Create a new Adapter into an Arraylist of  entries
            final ReviewAdapter adapter = new ReviewAdapter(context, entryReviewList, databaseManager);
            veoRecyclerView.setAdapter(adapter);
        } else {

            // No saved entries in the DB
            Log.d(LOG, String.valueOf(mEntries));
            final ReviewAdapter adapter = new ReviewAdapter(context, entryReviewList, databaseManager);
            veoRecyclerView.setAdapter(adapter);
        }
        mEntries.close();
    }

    //GET TOTAL - LOAD UNSYNCED REVIEWED DATA
    private int getTotalSyncCount() {
        // The count is only read when the VEO/MEO flag is set. Otherwise totalUnsync keeps its
        // previous value, which is 0 on a new fragment.
        boolean vm = SharedPrefManager.getInstance(context).isVEOorMeo();

        if (vm) {

            //Get all Count for Unsynced Reviews from DB
            veoReviewed = databaseManager.countUnSyncedReviewedFromLocalServer();

            //Get Final Total Count for Unsynced Reviews from DB
            this.totalUnsync = veoReviewed;
        }

        return totalUnsync;
    }

    //DELETE ALL DATA IN THE DB
    private void clearDB() {
        databaseManager.clearDB();
    }

    //SYNC DATA TO SERVER FROM OFFLINE
    private void syncLocalToOnline() {
        syncVeoReviewedEntries(publicTokenHeader);
    }

    //SYNC DATA FROM SERVER TO LOCAL DB OFFLINE
    private void syncOnlineToOffline() {
        clearDB();
        getVEOEntries(publicTokenHeader);
    }

    //GET VEO ENTRIES
    private void getVEOEntries(Map<String, String> header) {
        // The download is limited to the current program and season fields.
        Call<List<Entry>> call = ServerClient.getInstance().getApi().getProgramedVEOEntries(header, program, season);
        call.enqueue(new Callback<List<Entry>>() {
            @Override
            public void onResponse(Call<List<Entry>> call, Response<List<Entry>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    HomeAddFragment.refreshFailed(context, swipeRefreshLayout);
                    return;
                }
                veoEntriesFromDb = new ArrayList<>(response.body());

                for (int i = 0; i < response.body().size(); i++) {

                    // Every downloaded entry is stored with the same fixed value 1 in that
                    // argument, plus the local program and season, not values taken from the
                    // server entry.
                    final boolean inserted = databaseManager.addEntryFromServer(
                            veoEntriesFromDb.get(i).getId(), veoEntriesFromDb.get(i).getUser(), veoEntriesFromDb.get(i).getStation(),
                            veoEntriesFromDb.get(i).getHouse_hold_number(), veoEntriesFromDb.get(i).getHouse_hold_name(),
                            veoEntriesFromDb.get(i).getHouse_hold_mob_number(), veoEntriesFromDb.get(i).getTotal_number_of_male(),
                            veoEntriesFromDb.get(i).getTotal_number_of_female(), veoEntriesFromDb.get(i).getVeo_or_meo_name(),
                            veoEntriesFromDb.get(i).getVeo_id(), 1, veoEntriesFromDb.get(i).getData_flag(), program, season,
                            veoEntriesFromDb.get(i).getSpecial_groups(),
                            veoEntriesFromDb.get(i).getElderly(), veoEntriesFromDb.get(i).getOrphan(), veoEntriesFromDb.get(i).getDisabled());

                    //Print if entry was inserted to Local DB
                    if (inserted) {
                        Log.d(LOG, String.valueOf(veoEntriesFromDb));
                    } else {
                        Log.d(LOG, "Failed to load entries");
                    }
                }
                //Get Issued Entries
                getIssuedEntries(publicTokenHeader);
            }

            @Override
            public void onFailure(Call<List<Entry>> call, Throwable t) {
                HomeAddFragment.refreshFailed(context, swipeRefreshLayout);
            }
        });

    }

    private void getIssuedEntries(Map<String, String> header) {
        // This is queued once the entries are stored.
        ServerClient.getInstance().getApi().getProgramedIssuedEntries(header, program, season).enqueue(new Callback<List<IssueEntry>>() {
            @Override
            public void onResponse(Call<List<IssueEntry>> call, Response<List<IssueEntry>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    HomeAddFragment.refreshFailed(context, swipeRefreshLayout);
                    return;
                }
                //Map List data to Issued Entry Class
                issuedEntriesFromDb = new ArrayList<>(response.body());

                for (int i = 0; i < response.body().size(); i++) {

                    // As with entries, each issued row is stored as synced (data_sync 1). Season
                    // and program here come from the server object.
                    final boolean inserted = databaseManager.addIssuedFromServer(
                            issuedEntriesFromDb.get(i).getId(), issuedEntriesFromDb.get(i).getNo_of_males(), issuedEntriesFromDb.get(i).getNo_of_females(),
                            issuedEntriesFromDb.get(i).getEntry(), issuedEntriesFromDb.get(i).getSeason(), 1, issuedEntriesFromDb.get(i).getProgram());

                    //Print if entry was inserted to Local DB
                    if (inserted) {
                        Log.d(LOG, String.valueOf(issuedEntriesFromDb));
                    } else {
                        Log.d(LOG, "Failed to load entries");
                    }
                }
                //Refresh data from local db
                loadReviewedEntriesOnRefresh();

            }

            @Override
            public void onFailure(Call<List<IssueEntry>> call, Throwable t) {
                HomeAddFragment.refreshFailed(context, swipeRefreshLayout);
            }
        });
    }


    //SYNC ONLINE VEO REVIEWS
    private void syncVeoReviewedEntries(Map<String, String> tokenHeader) {
        //Count unsynced reviews in the local DB
        databaseManager = new DatabaseManager(context);
        veoReviewed = databaseManager.countUnSyncedReviewedFromLocalServer();
        // Nothing is sent when the local count of unsynced reviews is 0, and the reload from the
        // server below runs.
        if (veoReviewed > 0) {
            Cursor vreview = databaseManager.getAllUnsyncedReviews();
            // From here veoReviewed counts the rows of this batch still waiting for a reply.
            veoReviewed = vreview.getCount();
            if (vreview.moveToFirst()) {
                // Each unsynced review gets its own PUT, and each response opens its own dialog.
                // For example, 3 pending rows give 3 success or failure dialogs.
                do {
                    //Flag data set to be replaced to Server
                    ServerIssueUpdateEntry flag = new ServerIssueUpdateEntry();
                    // Only data_flag is sent in the body. The row's "id" column selects the server
                    // record.
                    flag.setData_flag(vreview.getString(vreview.getColumnIndex("data_flag")));

                    //Update reviews
                    int pId = vreview.getInt(vreview.getColumnIndex("id"));
                    int table_id = vreview.getInt(vreview.getColumnIndex("table_id"));

                    Call<Entry> callPut = ServerClient.getInstance().getApi().updateProgramedEntryToServerAsReview(tokenHeader, pId, flag, program, season);
                    callPut.enqueue(new Callback<Entry>() {
                        @Override
                        public void onResponse(Call<Entry> call, Response<Entry> response) {
                            if (response.isSuccessful()) {
                                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Sync Successful!")
                                        .setContentText("Data was successfully synced to Remote Server")
                                        .show();
                                databaseManager.updateEntryAfterSync(table_id, 1);
                                if (--veoReviewed == 0) {
                                    syncVeoReviewedEntries(tokenHeader);
                                }

                            } else {
                                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Failed to Sync VEO!")
                                        .setContentText("Sync not successful with FLAG: " + response)
                                        .show();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<Entry> call, Throwable t) {
                            Log.e("FAILUREE UPD", "FAILURE WITH ERROR: " + t.getMessage());

                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Failed to Sync!")
                                    .setContentText("Sync Failed with Error: " + t.getMessage())
                                    .show();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } while (vreview.moveToNext());
            } else {
                // This is reached only when the count was above 0 but the cursor came back empty.
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Hoorraay")
                        .setContentText("All data was Synced!")
                        .show();
            }

            vreview.close();
            // This closes the manager created at the top of this method. The field keeps pointing
            // at it afterwards.
            databaseManager.close();
        }
        // This runs once every PUT is saved, so no unsent review is cleared.
        if (veoReviewed == 0) {
            syncOnlineToOffline();
        }
    }


}
