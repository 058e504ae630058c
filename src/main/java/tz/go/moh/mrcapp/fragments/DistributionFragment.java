/*
 * Shows four local totals on one screen: household entries, nets required, nets issued and nets
 * received. onViewCreated builds a DatabaseManager and fills each TextView once. Required and
 * issued totals come from summing a per-row net count, half the sum of two cursor columns rounded
 * up, over saved and issued entries. The received total adds the quantityDelivered column across
 * distribution rows. totalNets and houseNets are shared between the two entry loaders, and each
 * loader resets totalNets before it sums.
 */
package tz.go.moh.mrcapp.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import tz.go.moh.mrcapp.R;
import tz.go.moh.mrcapp.storages.DatabaseManager;

public class DistributionFragment extends Fragment {

    private static final String LOG = "DistributionHelper";
    public DistributionFragment() {

    }

    private DatabaseManager databaseManager;

    /**
     * totalNets and houseNets are scratch values shared by both entry loaders; totalNets is zeroed
     * at the start of each loader so the two totals do not add together.
     */
    private int totalNets, houseNets, totalNetsReceived = 0, singleNetRow = 0;
    private TextView numberOfHouseholds, numberOfNetsRequired, numberOfNetsIssued, numberOfNetsReceived;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return  inflater.inflate(R.layout.fragment_distribution, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The database manager is created here rather than in the constructor because it needs the
        // fragment's context, which is available once the view exists.
        databaseManager = new DatabaseManager(getContext());

        numberOfHouseholds = view.findViewById(R.id.numberOfHouseholds);
        numberOfNetsRequired = view.findViewById(R.id.numberOfNetsRequired);
        numberOfNetsIssued = view.findViewById(R.id.numberOfNetsIssued);
        numberOfNetsReceived = view.findViewById(R.id.numberOfNetsReceived);

        // no of household reports
        numberOfHouseholds.setText(String.valueOf(databaseManager.getTotalEntries()));

        // no of required nets from house holds
        numberOfNetsRequired.setText(String.valueOf(loadEntriesFromDb()));

        numberOfNetsIssued.setText(String.valueOf(loadIssuedEntriesFromDb()));

        numberOfNetsReceived.setText(String.valueOf(countReceivedNets()));
    }

    /**
     * Reads every saved entry and passes columns 7 and 8 as the two counts to getHouseHoldNets,
     * summing the results.
     */
    private int loadEntriesFromDb() {
        Cursor entryCursor = databaseManager.getAllSavedEntries();
        totalNets = 0;

        if (entryCursor.moveToFirst()) {
            do {
                // For counts 3 and 2 the helper returns ceil(5 / 2.0) = 3, and the cast to int is
                // exact because ceil yields a whole number.
                houseNets = (int) getHouseHoldNets(entryCursor.getInt(7), entryCursor.getInt(8));
                totalNets+=houseNets;
            } while (entryCursor.moveToNext());
        } else {
            // With no rows, only the cursor's string form is logged and the total stays 0.
            Log.d(LOG, String.valueOf(entryCursor));
        }

        entryCursor.close();
        return totalNets;

    }

    private int loadIssuedEntriesFromDb() {
        Cursor entryCursor = databaseManager.getAllIssuedEntries();
        totalNets = 0;

        if (entryCursor.moveToFirst()) {
            do {
                // Issued entries use columns 2 and 3 as the two counts, with the same rounding as
                // for saved entries.
                houseNets = (int) getHouseHoldNets(entryCursor.getInt(2), entryCursor.getInt(3));
                totalNets+=houseNets;

            } while (entryCursor.moveToNext());
        } else {
            Log.d(LOG, String.valueOf(entryCursor));
        }

        entryCursor.close();
        return totalNets;
    }

    /**
     * totalNetsReceived is reset first, so a view created again on the same fragment shows the
     * same total.
     */
    private int countReceivedNets() {
        totalNetsReceived = 0;

        Cursor distributionCursor = databaseManager.countDistributionData();

        if (distributionCursor.moveToFirst()) {
            do {
                // The column is looked up by name, not by position as in the entry loaders.
                singleNetRow = distributionCursor.getInt(distributionCursor.getColumnIndex("quantityDelivered"));
                totalNetsReceived+=singleNetRow;

            } while (distributionCursor.moveToNext());
        } else {
            Log.d(LOG, String.valueOf(distributionCursor));
        }

        distributionCursor.close();

        return totalNetsReceived;

    }

    /**
     * The division is done in doubles so an odd sum rounds up instead of truncating; counts 0 and
     * 0 give 0, and 1 and 0 give 1.
     */
    private double getHouseHoldNets(double male, double female) {
        return Math.ceil((male + female) / 2.0);
    }
}
