/*
 * Shows household entries in a RecyclerView and lets the user issue nets to one of them. Each
 * created view holder gets its own dialog and a date check; outside the issuing window its issue
 * button is disabled. Clicking the button fills the dialog from the entry at the holder's current
 * adapter position, checks the male and female counts the user may have edited, asks for
 * confirmation, then writes an issue record, sets the entry's status to "issued" and reloads the
 * list from databaseManager.getAllReviewedEntries(). The list passed in is shared with the caller
 * and is cleared and refilled in place, so both sides see the reload.
 */
package tz.go.moh.mrcapp.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tz.go.moh.mrcapp.R;
import tz.go.moh.mrcapp.controllers.IssuingDateController;
import tz.go.moh.mrcapp.models.Entry;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

public class IssueAdapter extends RecyclerView.Adapter<IssueAdapter.IssueViewHolder> {

    Context context;
    /**
     * Backing list held by reference, not copied; loadEntriesFromDbAgain clears and refills this
     * same object.
     */
    List<Entry> entryIssueList;
    DatabaseManager databaseManager;
    /**
     * Replaced by a new dialog on each issueEntryToAppServer call.
     */
    ProgressDialog progressDialog;
    /**
     * Reassigned each time a view holder is created, built from the date at that moment.
     */
    IssuingDateController issuingDateController;

    public IssueAdapter(Context context, List<Entry> entryIssueList, DatabaseManager databaseManager) {
        this.context = context;
        this.entryIssueList = entryIssueList;
        this.databaseManager = databaseManager;
    }

    @NonNull
    @Override
    public IssueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_issue_list, parent, false);

        final IssueViewHolder issueViewHolder = new IssueViewHolder(view);

        // One dialog per view holder, reused on every click of that row; its fields and button
        // listener are set again on each click.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.issue_entry_dialog);
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Starts false, so a failed date parse below counts as outside the issuing dates.
        boolean withinIssuingDates = false;
        //Get Current Date
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        // The controller receives today's date as year-month-day text, formatted with the default
        // locale.
        issuingDateController = new IssuingDateController(context, currentDate);

        try {
            // This check runs only when a holder is created; onBindViewHolder does not repeat it,
            // so a reused holder keeps the enabled state set here.
            withinIssuingDates = issuingDateController.entriesDateController();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // When the date check returns false or throws a ParseException, withinIssuingDates stays
        // false. In that case the issue button is disabled and a snackbar is shown for 8000 ms.
        if (withinIssuingDates) {

            try {
                issuingDateController.getDateTo();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            // Outside the issuing dates, or no setup for them
            issueViewHolder.issueBtn.setBackgroundColor(Color.parseColor("#439889"));
            issueViewHolder.issueBtn.setEnabled(false);
            Snackbar.make(parent, IssuingDateController.NO_SETUP_TEXT, 8000).show();
        }

        // The listener is set in both cases; while the button is disabled it does not receive
        // clicks.
        issueViewHolder.issueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog's views are looked up on each click, inside the issue_entry_dialog
                // layout set above.
                final TextView houseHoldNameToIssue = dialog.findViewById(R.id.houseHoldNameToIssue);
                TextView houseHoldNumberToIssue = dialog.findViewById(R.id.houseHoldNumberToIssue);
                TextView houseHoldVeoToIssue = dialog.findViewById(R.id.houseHoldVeoToIssue);
                final EditText houseHoldMaleToIssue = dialog.findViewById(R.id.houseHoldMaleToIssue);
                final EditText houseHoldFemaleToIssue = dialog.findViewById(R.id.houseHoldFemaleToIssue);
                TextView totalOfNetsText = dialog.findViewById(R.id.total_of_nets_text);
                Button issueNetButton = dialog.findViewById(R.id.issueNet);

                // The position is read at click time, not at creation, so the dialog shows
                // whichever entry the row holds now.
                houseHoldNameToIssue.setText(entryIssueList.get(issueViewHolder.getAdapterPosition()).getHouse_hold_name());
                houseHoldNumberToIssue.setText(String.valueOf(entryIssueList.get(issueViewHolder.getAdapterPosition()).getHouse_hold_number()));
                houseHoldVeoToIssue.setText(entryIssueList.get(issueViewHolder.getAdapterPosition()).getVeo_or_meo_name());
                houseHoldMaleToIssue.setText(String.valueOf(entryIssueList.get(issueViewHolder.getAdapterPosition()).getTotal_number_of_male()));
                houseHoldFemaleToIssue.setText(String.valueOf(entryIssueList.get(issueViewHolder.getAdapterPosition()).getTotal_number_of_female()));
                // Worked example: 3 males and 4 females give ceil(7 / 2) = ceil(3.5) = 4 nets.
                totalOfNetsText.setText(String.valueOf(getHouseHoldNets(entryIssueList.get(issueViewHolder.getAdapterPosition()).getTotal_number_of_male(), entryIssueList.get(issueViewHolder.getAdapterPosition()).getTotal_number_of_female())));

                //Get an entry that has been seen in a row in Issue entry saved list
                final Entry issueEntry = entryIssueList.get(issueViewHolder.getAdapterPosition());

                // The header carries the stored token key and is passed to issueEntryToAppServer.
                final Map<String, String> publicTokenHeader = new HashMap<>();
                publicTokenHeader.put("Authorization", "Token " + SharedPrefManager.getInstance(context).getToken().getKey());


                //Show the issue dialog for the selected household
                dialog.show();

                // setOnClickListener replaces the previous listener, so the dialog's button acts
                // only on the entry captured at the latest row click.
                issueNetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String male, female, name;
                        // Counts come from the editable fields, so the values saved are what the
                        // user left there, not necessarily the stored entry values.
                        male = houseHoldMaleToIssue.getText().toString().trim();
                        female = houseHoldFemaleToIssue.getText().toString().trim();
                        name = houseHoldNameToIssue.getText().toString().trim();

                        // Each count must be a whole number that fits an int, as parseInt needs.
                        if (male.isEmpty()) {

                            // The error and focus go to the empty field, and the return stops
                            // before any confirmation is shown.
                            houseHoldMaleToIssue.setError("Household Male is required!");
                            houseHoldMaleToIssue.requestFocus();
                            return;

                        }
                        if (female.isEmpty()) {

                            houseHoldFemaleToIssue.setError("Household Female is required!");
                            houseHoldFemaleToIssue.requestFocus();
                            return;

                        }
                        // One to nine digits only: "12" passes, while "-1", "1.5" and "1 2" fail;
                        // nine digits cap a count at 999,999,999, below the int maximum of
                        // 2,147,483,647.
                        if (!male.matches("\\d{1,9}") || !female.matches("\\d{1,9}")) {
                            Toast.makeText(context, "Counts must be whole numbers", Toast.LENGTH_SHORT).show();
                            return;
                        }


                        // Counts are parsed as double for the net total but as int when saved.
                        int issuedNets = getHouseHoldNets(Double.parseDouble(male), Double.parseDouble(female));
                        // Season and program are read from shared preferences when the button is
                        // pressed and captured for the Yes handler.
                        final int season = SharedPrefManager.getInstance(context).getSeason();
                        final int program = SharedPrefManager.getInstance(context).getProgram();

                        // A new confirmation dialog is built on each press of the issue button.
                        AlertDialog.Builder alertBuilderIssue = new AlertDialog.Builder(context);

                        alertBuilderIssue.setTitle("Net Issuing");
                        alertBuilderIssue.setMessage("Are you sure you want to Issue " + name + " with " + issuedNets + " Nets?");
                        // Not cancelable, so back or an outside touch cannot close it; the user
                        // must choose Yes or No.
                        alertBuilderIssue.setCancelable(false);

                        alertBuilderIssue.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                                // Integer.parseInt gets only strings that passed the nine-digit
                                // check, so it cannot overflow; the entry's id is saved with the
                                // issue record and table_id selects the row whose status changes.
                                issueEntryToAppServer(issueEntry.getTable_id(), issueEntry.getId(), Integer.parseInt(male), Integer.parseInt(female), season, dialog, publicTokenHeader, program);
                            }
                        });

                        alertBuilderIssue.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                                // No closes the household dialog as well, and nothing is written.
                                dialog.dismiss();
                                Toast.makeText(context, "Net Issue was not saved!", Toast.LENGTH_SHORT).show();
                            }
                        });

                        AlertDialog alertIssueEntry = alertBuilderIssue.create();
                        // The dialog must be shown before getButton, because the buttons do not
                        // exist until then.
                        alertIssueEntry.show();

                        Button nbtn = alertIssueEntry.getButton(DialogInterface.BUTTON_NEGATIVE);
                        nbtn.setTextColor(context.getResources().getColor(R.color.colorAccent));

                        Button pbtn = alertIssueEntry.getButton(DialogInterface.BUTTON_POSITIVE);
                        pbtn.setTextColor(context.getResources().getColor(R.color.colorPrimary));

                    }
                });

            }
        });

        return issueViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull IssueViewHolder holder, int position) {

        // Rows show only name, number and flag; the dialog fields are filled on click instead.
        Entry entryIssue = entryIssueList.get(position);

        holder.houseNameIssue.setText(entryIssue.getHouse_hold_name());
        holder.houseNumberIssue.setText(String.valueOf(entryIssue.getHouse_hold_number()));
        holder.houseFlagIssue.setText(entryIssue.getData_flag());

    }

    @Override
    public int getItemCount() {
        return entryIssueList.size();
    }

    /**
     * Finds the row's child views once, so binding does not search the view tree again.
     */
    class IssueViewHolder extends RecyclerView.ViewHolder {

        TextView houseNameIssue;
        TextView houseNumberIssue;
        TextView houseFlagIssue;
        Button issueBtn;

        public IssueViewHolder(@NonNull View itemView) {
            super(itemView);
            houseNameIssue = itemView.findViewById(R.id.houseHoldNameIssue);
            houseNumberIssue = itemView.findViewById(R.id.houseHoldNumberIssue);
            houseFlagIssue = itemView.findViewById(R.id.houseHoldFlagIssue);

            issueBtn = itemView.findViewById(R.id.buttonIssueEntry);
        }
    }

    /**
     * The steps run in this order: the issue record is saved, the entry status is set to "issued",
     * the dialog is closed, and then the list is reloaded. The id argument is stored as the issue
     * record's entry, while table_id selects the entry row. The progress dialog opens and closes
     * on the same thread around synchronous database calls.
     */
    private void issueEntryToAppServer(final int table_id, final int id, final int male, final int female, final int season, Dialog alertDialog, Map<String, String> token, final int program) {

        // Title and message are set before show so the dialog opens with them.
        progressDialog = new ProgressDialog(context);

        progressDialog.setTitle("Issuing Net");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Both write calls pass 0 for dataSync.
        saveToIssue(male, female, id, season, 0, program);
        // The status update runs whatever saveToIssue returned; each call reports its own outcome
        // in a toast.
        updateToEntry(table_id, "issued", 0);
        alertDialog.dismiss();
        // Reload comes after both writes, so the list reflects the new status.
        loadEntriesFromDbAgain();
        progressDialog.dismiss();

    }


    /**
     * Rebuilds the shared list from the cursor and tells the RecyclerView to redraw every row.
     */
    private void loadEntriesFromDbAgain() {

        // Column order 0 to 18 must match the Entry constructor's parameter order, with int or
        // string read per position as below.
        Cursor cursor = databaseManager.getAllReviewedEntries();

        //if the cursor has some data
        if (cursor.moveToFirst()) {

            // Cleared only after moveToFirst succeeds; the else branch clears too, so either way
            // the list ends holding exactly the cursor's rows.
            entryIssueList.clear();

            //looping through all the records
            do {

                entryIssueList.add(new Entry(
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
            entryIssueList.clear();
            notifyDataSetChanged();
        }
        // Closed after both branches have read from it.
        cursor.close();
    }

    /**
     * Rounds half the household size up: 5 people give 2.5, then 3; 0 and 0 give 0; doubles keep
     * the half that int division would drop.
     */
    private int getHouseHoldNets(double male, double female) {
        return (int) Math.ceil((male + female) / 2);

    }

    /**
     * Shows a toast for the boolean that entryIssueToIssue returns; a false result is only
     * reported.
     */
    private void saveToIssue(int male, int female, int entryId, final int season, int dataSync, int program) {

        if (databaseManager.entryIssueToIssue(male, female, entryId, season, dataSync, program)) {

            Toast.makeText(context, "Entry Issued Successfully", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(context, "Issued not Updated", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateToEntry(int table_id, String status, int dataSync) {

        // Shows a toast for the boolean that entryIssueToEntry returns, with no further action on
        // failure.
        if (databaseManager.entryIssueToEntry(table_id, status, dataSync)) {

            Toast.makeText(context, "Entry Issue Update Successfully", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(context, "Entry Issue not Updated", Toast.LENGTH_SHORT).show();
        }
    }
}
