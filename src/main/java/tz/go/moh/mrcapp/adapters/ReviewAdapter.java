/*
 * Shows household entries in a RecyclerView and lets a reviewer mark one "reviewed" or "denied".
 * Each created view holder gets one dialog; clicking the row button fills it with the entry's
 * counts, rounded net total, household number and clerk name, then points the confirm and deny
 * buttons at the same review path with different status text. That path writes the status through
 * databaseManager.entryReview, reloads the shared list from getAllSavedEntries() only when the
 * write succeeds, and closes the dialog either way.
 */
package tz.go.moh.mrcapp.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tz.go.moh.mrcapp.R;
import tz.go.moh.mrcapp.models.Entry;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {

    private Context context;
    /**
     * Held by reference and refilled in place by loadEntriesFromDbAgain, so the caller's list
     * changes too.
     */
    private List<Entry> entryReviewList;
    private DatabaseManager databaseManager;
    /**
     * Scratch value for getDataClerkName, reset at the start of each call.
     */
    String data_clerk_name = "";
    private ProgressDialog progressDialog;
    int season = SharedPrefManager.getInstance(context).getSeason();
    int program = SharedPrefManager.getInstance(context).getProgram();

    public ReviewAdapter(Context context, List<Entry> entryReviewList, DatabaseManager databaseManager) {
        this.context = context;
        this.entryReviewList = entryReviewList;
        this.databaseManager = databaseManager;
    }

    @NonNull
    @Override
    public ReviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_review_list, parent, false);

        final ReviewViewHolder reviewViewHolder =  new ReviewViewHolder(view);

        // One dialog per holder, reused for every click on that row.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.review_entry_dialog);

        // No date check here; the review button stays enabled.
        reviewViewHolder.reviewButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                TextView nameToReview = dialog.findViewById(R.id.nameToReview);
                TextView maleReviewed = dialog.findViewById(R.id.maleToReview);
                TextView femaleReviewed = dialog.findViewById(R.id.femaleToReview);
                TextView netsReviewed = dialog.findViewById(R.id.netsToReview);
                TextView couponNumberToReview = dialog.findViewById(R.id.couponToReview);
                TextView dataClerkToReview = dialog.findViewById(R.id.dataClerkName);

                // The double result is cast to int: 3 males and 4 females give ceil(3.5) = 4.0,
                // shown as 4.
                int houseHoldNets = (int) getHouseHoldNets(entryReviewList.get(reviewViewHolder.getAdapterPosition()).getTotal_number_of_male(),
                        entryReviewList.get(reviewViewHolder.getAdapterPosition()).getTotal_number_of_female());

                // toUpperCase uses the default locale.
                nameToReview.setText(entryReviewList.get(reviewViewHolder.getAdapterPosition()).getHouse_hold_name().toUpperCase());

                maleReviewed.setText(String.valueOf(entryReviewList.get(reviewViewHolder.getAdapterPosition()).getTotal_number_of_male()));
                femaleReviewed.setText(String.valueOf(entryReviewList.get(reviewViewHolder.getAdapterPosition()).getTotal_number_of_female()));
                netsReviewed.setText(String.valueOf(houseHoldNets));

                // When no clerk matches the id, the name is empty.
                dataClerkToReview.setText(getDataClerkName(entryReviewList.get(reviewViewHolder.getAdapterPosition()).getUser()).toUpperCase());
                // The coupon field shows the household number.
                couponNumberToReview.setText(String.valueOf(entryReviewList.get(reviewViewHolder.getAdapterPosition()).getHouse_hold_number()));

                Button confirmReview = dialog.findViewById(R.id.reviewConfirm);
                Button denyReview = dialog.findViewById(R.id.reviewDeny);

                //Get an entry that has been seen in a row in Review entry saved list
                final Entry whichToReviewEntry = entryReviewList.get(reviewViewHolder.getAdapterPosition());

                // Built on each click and passed to reviewEntryToServer with the status.
                final Map<String, String> publicTokenHeader = new HashMap<>();
                publicTokenHeader.put("Authorization", "Token " + SharedPrefManager.getInstance(context).getToken().getKey());

                //Show the review dialog for the selected household
                dialog.show();

                // Both listeners are replaced on each row click, so they act on the entry captured
                // at the latest click.
                confirmReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        reviewEntryToServer(whichToReviewEntry.getTable_id(), whichToReviewEntry.getId(), "reviewed", dialog, publicTokenHeader);
                    }
                });

                denyReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same path as confirm; only the status text "denied" differs.
                        reviewEntryToServer(whichToReviewEntry.getTable_id(), whichToReviewEntry.getId(), "denied", dialog, publicTokenHeader);
                    }
                });

            }
        });

        return reviewViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewViewHolder holder, int position) {

        // Rows show only name, number and flag; the dialog gets the counts on click.
        Entry entryReview = entryReviewList.get(position);

        holder.houseHoldName.setText(entryReview.getHouse_hold_name());
        holder.houseHoldNumber.setText(String.valueOf(entryReview.getHouse_hold_number()));
        holder.houseDataFlag.setText(entryReview.getData_flag());

    }

    @Override
    public int getItemCount() {
        return entryReviewList.size();
    }

    /**
     * Finds the row's child views once, when the holder is built.
     */
    class ReviewViewHolder extends RecyclerView.ViewHolder{

        TextView houseHoldName;
        TextView houseHoldNumber;
        TextView houseDataFlag;
        Button reviewButton;

        public ReviewViewHolder(@NonNull View itemView) {
            super(itemView);
            houseHoldName = itemView.findViewById(R.id.houseHoldReviewName);
            houseHoldNumber = itemView.findViewById(R.id.houseHoldReviewNumber);
            houseDataFlag = itemView.findViewById(R.id.houseReviewFlag);

            reviewButton = itemView.findViewById(R.id.buttonReviewEntry);
        }
    }

    /**
     * The progress dialog is shown and dismissed within this one call, around the synchronous
     * write; dataSync is passed as 0.
     */
    private void reviewEntryToServer(final int table_id, final int id, final String status, final Dialog alertDialog, Map<String, String> token) {

        progressDialog = new ProgressDialog(context);

        progressDialog.setTitle("Reviewing");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        reviewConfirm(table_id, status, 0, alertDialog);
        progressDialog.dismiss();
    }

    /**
     * Returns the rounded-up half of the household size as a double; callers cast it to int.
     */
    private double getHouseHoldNets(double male, double female) {
        return Math.ceil((male + female) / 2);

    }
    /**
     * Joins the first and last name of the last row that getDataClerkNameById returns, as "X Y"
     * for first name X and last name Y; no rows leave the empty string.
     */
    private String getDataClerkName(int id) {
        data_clerk_name = "";

        for (int i = 0; i < databaseManager.getDataClerkNameById(id).size(); i++) {

            data_clerk_name = databaseManager.getDataClerkNameById(id).get(i).getFirst_name() + " " + databaseManager.getDataClerkNameById(id).get(i).getLast_name();
        }

        return data_clerk_name;

    }

    /**
     * The list is reloaded only on success, and the dialog closes on both outcomes.
     */
    private void reviewConfirm(int table_id, String status, int dataSync, Dialog alertDialog) {

        if (databaseManager.entryReview(table_id, status, dataSync)) {
            Toast.makeText(context, "Entry Reviewed Successfully - " + status, Toast.LENGTH_SHORT).show();

            //Reload new after update
            loadEntriesFromDbAgain();

        } else {
            Toast.makeText(context, "Entry was not Reviewed - " + status, Toast.LENGTH_SHORT).show();
        }

        alertDialog.dismiss();

    }

    private void loadEntriesFromDbAgain() {

        // Same column mapping as the issue list, but read from getAllSavedEntries().
        Cursor cursor = databaseManager.getAllSavedEntries();

        //if the cursor has some data
        if (cursor.moveToFirst()) {

            // Cleared only once the cursor has a first row; the else branch clears for an empty
            // result.
            entryReviewList.clear();

            //looping through all the records
            do {

                entryReviewList.add(new Entry(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getInt(7),
                        cursor.getInt(8),
                        cursor.getString(9),
                        cursor.getInt(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getInt(13),
                        cursor.getInt(14),
                        cursor.getInt(15),
                        cursor.getInt(16),
                        cursor.getInt(17),
                        cursor.getInt(18)
                ));

            } while (cursor.moveToNext());

            notifyDataSetChanged();

        } else {
            entryReviewList.clear();
            notifyDataSetChanged();
        }
        // Closed after both branches have read from it.
        cursor.close();
    }


}
