/*
 * Fetches the program list from the server with an asynchronous Retrofit call, saves each program
 * and its nested seasons into the local database, and fills a program spinner and a season
 * spinner. Choosing a program reads that program's seasons back from the database and rebuilds the
 * season spinner through loadSeasons. Both spinners start with a placeholder entry with id 0,
 * shown grey and disabled in the drop-down. The listeners store the chosen ids in fields, and
 * callers read them through the two getters. Call initLoadingData first, because the program
 * spinner is only filled once a successful response arrives.
 */
package tz.go.moh.mrcapp.processors.dataprocessors;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tz.go.moh.mrcapp.apis.ServerClient;
import tz.go.moh.mrcapp.models.Program;
import tz.go.moh.mrcapp.models.Season;
import tz.go.moh.mrcapp.storages.DatabaseManager;

public class LoadProgramsProcessor {
    private static final String LOG = "ProgramSeasonLoaderHelper";
    Context context;
    ProgressDialog progressDialog;
    RelativeLayout rootLayout;
    Spinner programsSpinner, seasonsSpinner;
    /**
     * Backing list for the program spinner. The placeholder is added before the server programs,
     * so it sits at index 0.
     */
    List<Program> programList = new ArrayList<>();
    List<Season> seasonList = new ArrayList<>();
    /**
     * One list reused for every season adapter. loadSeasons clears and refills it, so it always
     * holds the placeholder followed by the seasons of the last program chosen.
     */
    List<Season> seasonListToDisplay = new ArrayList<>();
    /**
     * Both ids default to 0 and stay 0 while the placeholder is selected, so 0 means no real
     * choice has been made.
     */
    int selectedSeasonId, selectedProgramId;
    DatabaseManager databaseManager;
    ArrayList<Program> programsFromBE = new ArrayList<>();

    public LoadProgramsProcessor(Context context,
                                 ProgressDialog progressDialog,
                                 RelativeLayout rootLayout,
                                 Spinner programsSpinner,
                                 Spinner seasonsSpinner) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.rootLayout = rootLayout;
        this.programsSpinner = programsSpinner;
        this.seasonsSpinner = seasonsSpinner;
        // The database helper shares the caller's context. It is used both to store the server
        // data and to look up seasons when a program is chosen.
        this.databaseManager = new DatabaseManager(this.context);
    }

    public void initLoadingData(){
        //load programs and seasons from the back end
        loadProgramsList();
    }

    private void loadProgramsList() {
        // The dialog is shown before enqueue so it stays up for the whole asynchronous request.
        // Both callbacks dismiss it.
        Call<List<Program>> call = ServerClient.getInstance().getApi().getPrograms();

//        Show the progress Dialog
        progressDialog.show();

        call.enqueue(new Callback<List<Program>>() {
            @Override
            public void onResponse(Call<List<Program>> call, Response<List<Program>> response) {
//                Dismiss the progressDialog
                progressDialog.dismiss();

                // A response with a non-success status code goes to the alert in the else branch.
                // Network or conversion errors go to onFailure instead.
                if (response.isSuccessful()) {
                    programList.add(new Program(0, "Select Program", "SP"));

                    programsFromBE = new ArrayList<Program>(response.body());

                    // For each server program, a copy holding only its id, name and code is added
                    // to the spinner list and saved locally. A Snackbar reports each save, so a
                    // later message replaces an earlier one, and only the outcome for the last
                    // program stays visible.
                    for (int i = 0; i < response.body().size(); i++) {

//                        Save Programs in Local Database
                        Program program = new Program(programsFromBE.get(i).getId(), programsFromBE.get(i).getProgram_name(), programsFromBE.get(i).getProgram_code());
                        programList.add(program);
                        if (databaseManager.addProgramsFromServer(program)) {
                            Log.d(LOG, String.valueOf(programsFromBE));
                            Snackbar.make(rootLayout, "Successfully Loaded (" + response.body().size() + ") Programs.", Snackbar.LENGTH_LONG).show();
                        } else {
                            Log.d(LOG, "Failed to load Program");
                            Snackbar.make(rootLayout, "Failed to Load Program.", Snackbar.LENGTH_LONG).show();
                        }

//                                Save Seasons in Local Database
                        for (int j = 0; j < programsFromBE.get(i).getProgram().size(); j++) {

                            Season season = new Season(programsFromBE.get(i).getProgram().get(j).getSeason().getId(),
                                    programsFromBE.get(i).getProgram().get(j).getProgram(),
                                    programsFromBE.get(i).getProgram().get(j).getSeason().getSeason_name());

                            if (databaseManager.addSeasonFromServer(season)) {
                                Log.d(LOG, String.valueOf(programsFromBE));
                                Snackbar.make(rootLayout, "Successfully Loaded Seasons.", Snackbar.LENGTH_LONG).show();
                            } else {
                                Log.d(LOG, "Failed to load Seasons");
                                Snackbar.make(rootLayout, "Failed to Load Seasons.", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }

//                    Fill data on Programs Spinner
                    ArrayAdapter<Program> adapter = new ArrayAdapter<Program>(context, android.R.layout.simple_spinner_item, programList) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);

                            TextView tv = (TextView) v;
                            // Both branches set a colour because drop-down rows can be recycled.
                            // Without the black branch, a grey placeholder row could be reused for
                            // a real program and keep its grey text.
                            if (position == 0) {
                                tv.setTextColor(Color.GRAY);
                            } else {
                                tv.setTextColor(Color.BLACK);
                            }
                            return v;
                        }

                        @Override
                        public boolean isEnabled(int position) {
                            // Returning false for position 0 makes the placeholder unselectable in
                            // the drop-down. The spinner can still show it as the initial
                            // selection.
                            return position != 0;
                        }
                    };

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    programsSpinner.setAdapter(adapter);

                    programsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 is the placeholder with id 0. The spinner selects it by
                            // default, so selectedProgramId becomes 0 and the season lookup runs
                            // for id 0.
                            Program selectedProgram = (Program) parent.getItemAtPosition(position);
                            selectedProgramId = selectedProgram.getId();

//                            Load Only Seasons belonging to selected Program
                            seasonList = databaseManager.getAllSeasonByProgramID(selectedProgramId);
                            loadSeasons(seasonList);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            Log.i(LOG, "Nothing is selected");
                        }
                    });
                    // This runs before any program listener has fired. seasonList still holds its
                    // previous contents (initially empty), so the season spinner begins with just
                    // the placeholder.
                    loadSeasons(seasonList);

                } else {
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Loading Programs Failed!")
                            .setContentText("Error on Loading Programs.")
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Program>> call, Throwable t) {
                //                Dismiss the progressDialog
                progressDialog.dismiss();
                // Failed requests get the same alert as unsuccessful responses. The program
                // spinner is left untouched.
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Loading Programs Failed!")
                        .setContentText("Error on Loading Programs.")
                        .show();
            }
        });
    }

    /**
     * Rebuilds the season spinner from the given list with a new adapter and listener on every
     * call. For example, seasons with ids 4 and 7 give display entries [0 placeholder, 4, 7], and
     * picking index 2 sets selectedSeasonId to 7.
     */
    public void loadSeasons(List<Season> seasons) {
        // Clearing first keeps seasons from earlier program choices from piling up after the
        // placeholder.
        seasonListToDisplay.clear();
        seasonListToDisplay.add(new Season(0, "Select Season"));

        if (seasons.size() >= 1) {
            for (int i = 0; i < seasons.size(); i++) {
                seasonListToDisplay.add(new Season(seasons.get(i).getId(), seasons.get(i).getSeason_name()));
            }
        }

//        Fill data on Seasons Spinner
        ArrayAdapter<Season> seasonsAdapter = new ArrayAdapter<Season>(context, android.R.layout.simple_spinner_item, seasonListToDisplay) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                TextView tv = (TextView) v;
                // As with programs, setting the colour in both branches stops recycled rows from
                // keeping the placeholder's grey.
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return v;
            }

            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }
        };

        seasonsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        seasonsSpinner.setAdapter(seasonsAdapter);

        seasonsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter only holds Season objects, so this cast matches what was added.
                Season selectedSeason = (Season) parent.getItemAtPosition(position);
                // Choosing the placeholder sets selectedSeasonId to 0.
                selectedSeasonId =  selectedSeason.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i(LOG, "Nothing is selected");
            }
        });
    }

    /**
     * Returns the season id last recorded by the season spinner listener. It is 0 if none has been
     * chosen or the placeholder is showing.
     */
    public int getSelectedSeason(){
        return selectedSeasonId;
    }

    /**
     * Returns the program id last recorded by the program spinner listener. It is 0 before a real
     * program is chosen.
     */
    public int getSelectedProgram(){
        return selectedProgramId;
    }
}
