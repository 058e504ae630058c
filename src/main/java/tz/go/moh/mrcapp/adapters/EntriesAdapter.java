/*
 * Lists household entries in a RecyclerView and lets the user view or edit each one through a
 * dialog. onCreateViewHolder attaches two click listeners once per holder. One fills a read-only
 * details dialog. The other fills an edit form, checks it and passes the counts to
 * updateEntryToLocal, either directly or through updateEntryToAPPServer, depending on whether the
 * entry's id is nonzero. After a successful database update, loadEntriesFromDbAgain refills the
 * shared entryList in place and refreshes every row; station_name is state shared with
 * getStationName.
 */
package tz.go.moh.mrcapp.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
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

/**
 * Keeps the list reference it is given, so every reload clears and refills the caller's list
 * object rather than a private copy.
 */
public class EntriesAdapter extends RecyclerView.Adapter<EntriesAdapter.EntriesViewHolder>{
    /**
     * Reset and then set by getStationName each time a details dialog opens; it holds the last
     * station looked up.
     */
    String station_name = "";
    /**
     * Set from the entry shown in the details dialog; only the value 1 shows the elderly, orphan
     * and disabled rows, and any other value hides them.
     */
    int specialGroup;
    int season = SharedPrefManager.getInstance(this.context).getSeason();
    int program = SharedPrefManager.getInstance(this.context).getProgram();

    Context context;
    List<Entry> entryList;
    /**
     * Supplies the station lookup, the entry update and the reload cursor; every write made from
     * this adapter goes through it.
     */
    DatabaseManager databaseManager;
    /**
     * Replaced with a new instance each time the edit dialog opens; it is shown on submit and
     * dismissed once the write returns.
     */
    ProgressDialog progressDialog;

    /**
     * The list is stored as given, not copied, so loadEntriesFromDbAgain changes the same list the
     * caller holds.
     */
    public EntriesAdapter(Context context, List<Entry> entryList, DatabaseManager databaseManager) {
        this.context = context;
        this.entryList = entryList;
        this.databaseManager = databaseManager;
    }


    @NonNull
    @Override
    public EntriesViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_entry_list, parent, false);
        final EntriesViewHolder entriesViewHolder = new EntriesViewHolder((view));

        //View Entry Dialog
        final Dialog dialog = new Dialog(context);

        // Listeners are attached once per holder here rather than in onBindViewHolder, so they
        // find their row through the holder's current position at click time. The Dialog created
        // just above is shared by both handlers, and each handler replaces its layout before
        // filling it.
        entriesViewHolder.viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at click time, not captured at creation, because holders
                // are recycled across rows. Between a removal and the next layout pass this can be
                // NO_POSITION (-1), and the tap is then ignored.
                if (entriesViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                Entry entry = entryList.get(entriesViewHolder.getAdapterPosition());
                // The layout is set on every click because the same Dialog may still hold the edit
                // form from the update handler.
                dialog.setContentView(R.layout.view_entry_dialog);
                dialog.setTitle("Household Information");

                // The collector is the logged-in user stored in preferences, not anyone recorded
                // on the entry.
                String collector = SharedPrefManager.getInstance(context).getUser().getFirst_name() + " " + SharedPrefManager.getInstance(context).getUser().getLast_name();
                // The lookup goes through getStationName, which also updates the shared
                // station_name field and refreshes the list.
                station_name = getStationName(entry.getStation()).toUpperCase();

                specialGroup = entry.getSpecial_groups();
                // Nets are one per two people, rounded up: 3 males and 4 females give ceil(7 /
                // 2.0) = 4.
                int nets = (int) getHouseHoldNets(entry.getTotal_number_of_male(), entry.getTotal_number_of_female());

                TextView houseHoldStation = dialog.findViewById(R.id.tvHouseHoldStation);
                TextView houseHoldCollector = dialog.findViewById(R.id.tvHouseHoldCollector);

                TextView houseHoldName = dialog.findViewById(R.id.tvHouseHoldName);
                TextView houseHoldMobNumber = dialog.findViewById(R.id.tvHouseHoldMobNumber);
                TextView houseHoldMale = dialog.findViewById(R.id.tvHouseHoldMale);
                TextView houseHoldFemale = dialog.findViewById(R.id.tvHouseHoldFemale);
                TextView houseHoldNets = dialog.findViewById(R.id.tvHouseHoldNets);
                TextView houseHoldNumber = dialog.findViewById(R.id.tvHouseHoldNumber);
                TextView houseHoldVeo = dialog.findViewById(R.id.tvHouseHoldVeo);

                //Special Groups
                LinearLayout linearLayoutElderly = dialog.findViewById(R.id.linearLayoutElderly);
                LinearLayout linearLayoutOrphan = dialog.findViewById(R.id.linearLayoutOrphan);
                LinearLayout linearLayoutDisabled = dialog.findViewById(R.id.linearLayoutDisabled);

                TextView houseHoldElderly = dialog.findViewById(R.id.tvHouseHoldElderly);
                TextView houseHoldOrphan = dialog.findViewById(R.id.tvHouseHoldOrphan);
                TextView houseHoldDisabled = dialog.findViewById(R.id.tvHouseHoldDisabled);

                houseHoldStation.setText(station_name);
                houseHoldCollector.setText(collector);

                houseHoldName.setText(entry.getHouse_hold_name());
                houseHoldMobNumber.setText(entry.getHouse_hold_mob_number());
                houseHoldMale.setText(String.valueOf(entry.getTotal_number_of_male()));
                houseHoldFemale.setText(String.valueOf(entry.getTotal_number_of_female()));
                houseHoldNets.setText(String.valueOf(nets));
                houseHoldNumber.setText(String.valueOf(entry.getHouse_hold_number()));
                houseHoldVeo.setText(entry.getVeo_or_meo_name());

                Log.d("specialGroup:", specialGroup + "");
                // The three special-group rows are shown and filled only for a flag of 1;
                // otherwise they are removed from the layout with GONE so they take no space.
                if(specialGroup==1) {
                    linearLayoutElderly.setVisibility(View.VISIBLE);
                    linearLayoutOrphan.setVisibility(View.VISIBLE);
                    linearLayoutDisabled.setVisibility(View.VISIBLE);
                    houseHoldElderly.setText(String.valueOf(entry.getElderly()));
                    houseHoldOrphan.setText(String.valueOf(entry.getOrphan()));
                    houseHoldDisabled.setText(String.valueOf(entry.getDisabled()));
                }else{
                    linearLayoutElderly.setVisibility(View.GONE);
                    linearLayoutOrphan.setVisibility(View.GONE);
                    linearLayoutDisabled.setVisibility(View.GONE);
                }
                dialog.show();
            }
        });

        //Update Entry
        entriesViewHolder.updateButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                //Update Entry Dialog
                dialog.setContentView(R.layout.update_entry_dialog);
                // Makes the window background transparent so only the edit layout's own drawing is
                // visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final EditText editHouseHoldName = dialog.findViewById(R.id.editHouseHoldName);
                final EditText editHouseHoldMobNum = dialog.findViewById(R.id.editHouseHoldMobNum);
                final EditText editHouseHoldMale = dialog.findViewById(R.id.editHouseHoldMale);
                final EditText editHouseHoldFemale = dialog.findViewById(R.id.editHouseHoldFemale);
                final Switch editHouseHoldSwForSpecialGroup = dialog.findViewById(R.id.editEntryCheckForSpecialGroup);
                final EditText editHouseHoldElderly = dialog.findViewById(R.id.editHouseHoldElderly);
                final EditText editHouseHoldOrphan = dialog.findViewById(R.id.editHouseHoldOrphan);
                final EditText editHouseHoldDisabled = dialog.findViewById(R.id.editHouseHoldDisabled);

                final Button updateEntryButton = dialog.findViewById(R.id.btnUpdate);

                // Each field is read from the row at the holder's current position at the moment
                // the dialog opens.
                editHouseHoldName.setText(entryList.get(entriesViewHolder.getAdapterPosition()).getHouse_hold_name());
                editHouseHoldMobNum.setText(entryList.get(entriesViewHolder.getAdapterPosition()).getHouse_hold_mob_number());
                editHouseHoldMale.setText(String.valueOf(entryList.get(entriesViewHolder.getAdapterPosition()).getTotal_number_of_male()));
                editHouseHoldFemale.setText(String.valueOf(entryList.get(entriesViewHolder.getAdapterPosition()).getTotal_number_of_female()));

                //Get Checked To Set Special Group
                editHouseHoldSwForSpecialGroup.setChecked(entryList.get(entriesViewHolder.getAdapterPosition()).getSpecial_groups() == 1);

                // Sets the first visibility of the three count fields to match the stored flag,
                // before the user touches the switch.
                if (editHouseHoldSwForSpecialGroup.isChecked()) {
                    editHouseHoldElderly.setVisibility(View.VISIBLE);
                    editHouseHoldOrphan.setVisibility(View.VISIBLE);
                    editHouseHoldDisabled.setVisibility(View.VISIBLE);
                    editHouseHoldElderly.setText(String.valueOf(entryList.get(entriesViewHolder.getAdapterPosition()).getElderly()));
                    editHouseHoldOrphan.setText(String.valueOf(entryList.get(entriesViewHolder.getAdapterPosition()).getOrphan()));
                    editHouseHoldDisabled.setText(String.valueOf(entryList.get(entriesViewHolder.getAdapterPosition()).getDisabled()));
                } else {
                    editHouseHoldElderly.setVisibility(View.GONE);
                    editHouseHoldOrphan.setVisibility(View.GONE);
                    editHouseHoldDisabled.setVisibility(View.GONE);
                }

                //Update Entry and Open the field to put the special group number if check
                // the switch button.
                editHouseHoldSwForSpecialGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editHouseHoldSwForSpecialGroup.isChecked()) {
                            editHouseHoldElderly.setVisibility(View.VISIBLE);
                            editHouseHoldOrphan.setVisibility(View.VISIBLE);
                            editHouseHoldDisabled.setVisibility(View.VISIBLE);
                            editHouseHoldElderly.setText(String.valueOf(entryList.get(entriesViewHolder.getAdapterPosition()).getElderly()));
                            editHouseHoldOrphan.setText(String.valueOf(entryList.get(entriesViewHolder.getAdapterPosition()).getOrphan()));
                            editHouseHoldDisabled.setText(String.valueOf(entryList.get(entriesViewHolder.getAdapterPosition()).getDisabled()));
                        } else {
                            editHouseHoldElderly.setVisibility(View.GONE);
                            editHouseHoldOrphan.setVisibility(View.GONE);
                            editHouseHoldDisabled.setVisibility(View.GONE);
                        }
                    }
                });

                // The entry is captured when the dialog opens; on submit, its id chooses the write
                // path and its table_id chooses the database row.
                final Entry entry = entryList.get(entriesViewHolder.getAdapterPosition());

                dialog.show();
                // A fresh progress dialog is built for each opening and stays hidden until the
                // input passes the checks on submit.
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Updating...");
                progressDialog.setMessage("Please wait...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.onBackPressed();

                //For Authorization Http Header
                final Map<String, String> publicTokenHeader = new HashMap<>();
                String tokenKey = "Token " + SharedPrefManager.getInstance(context).getToken().getKey();
                publicTokenHeader.put("Authorization", tokenKey);

                updateEntryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //data
                        final String houseHoldName = editHouseHoldName.getText().toString().trim();
                        String houseHoldMobNum = editHouseHoldMobNum.getText().toString().trim();
                        String houseHoldTotalMale = editHouseHoldMale.getText().toString().trim();
                        String houseHoldTotalFemale = editHouseHoldFemale.getText().toString().trim();
                        // The switch state is re-read on submit, so the saved flag follows the
                        // switch rather than the stored entry.
                        final int specialGroup = editHouseHoldSwForSpecialGroup.isChecked() ? 1 : 0;

                        // [0: Elderly,Orphan,Disabled]
                        String houseHoldElderly = "0";
                        String houseHoldOrphan = "0";
                        String houseHoldDisabled = "0";
                        // With the switch off, the three counts stay "0" whatever the hidden
                        // fields contain; with it on, blank fields are turned back into "0" by the
                        // checks below.
                        if(specialGroup==1){
                            houseHoldElderly = editHouseHoldElderly.getText().toString().trim();
                            houseHoldOrphan = editHouseHoldOrphan.getText().toString().trim();
                            houseHoldDisabled = editHouseHoldDisabled.getText().toString().trim();
                        }
                        if(houseHoldElderly.isEmpty()){
                            houseHoldElderly = "0";
                        }
                        if(houseHoldOrphan.isEmpty()){
                            houseHoldOrphan = "0";
                        }
                        if(houseHoldDisabled.isEmpty()){
                            houseHoldDisabled = "0";
                        }

                        // The name and both totals are required, and a missing one marks its field
                        // and stops the submit. A blank mobile number becomes "0" instead of an
                        // error.
                        if (houseHoldName.isEmpty()) {
                            editHouseHoldName.setError("Household Name Required!");
                            editHouseHoldName.requestFocus();
                            return;
                        }
                        if (houseHoldMobNum.isEmpty()) {
                            houseHoldMobNum = "0";
                        }
                        if (houseHoldTotalMale.isEmpty()) {
                            editHouseHoldMale.setError("Household Total Male Required!");
                            editHouseHoldMale.requestFocus();
                            return;
                        }
                        if (houseHoldTotalFemale.isEmpty()) {
                            editHouseHoldFemale.setError("Household Total Female Required!");
                            editHouseHoldFemale.requestFocus();
                            return;
                        }
                        // All five counts must be 1 to 9 digits, so signs, decimals and blanks are
                        // rejected. Nine digits reach at most 999,999,999, which is below
                        // Integer.MAX_VALUE, so the parseInt calls below cannot overflow. A
                        // failure shows a toast and leaves the dialog open.
                        for (String count : new String[]{houseHoldTotalMale, houseHoldTotalFemale, houseHoldElderly, houseHoldOrphan, houseHoldDisabled}) {
                            if (!count.matches("\\d{1,9}")) {
                                Toast.makeText(context, "Counts must be whole numbers", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        progressDialog.show();
                        Log.e("Edit Entry TAG", entry.toString());
                        // An id of 0 takes the direct local path with the source label "OK". Any
                        // other id goes through updateEntryToAPPServer, which uses the label
                        // "NETWORK". Both write sync flag 0 and status "saved".
                        if(entry.getId() == 0){
                            int table_id = entry.getTable_id();
                            // The counts were checked above to be whole numbers that fit an int.
                            updateEntryToLocal(table_id,houseHoldName,houseHoldMobNum,
                                    Integer.parseInt(houseHoldTotalMale), Integer.parseInt(houseHoldTotalFemale),
                                    dialog,0,"OK","saved",specialGroup,Integer.parseInt(houseHoldElderly),
                                    Integer.parseInt(houseHoldOrphan),Integer.parseInt(houseHoldDisabled));
                            // The local write has returned by this point, so the progress dialog
                            // can be closed right away.
                            progressDialog.dismiss();
                        }else{
                            int id = entry.getId();
                            int table_id = entry.getTable_id();
                            updateEntryToAPPServer(id,table_id,houseHoldName,houseHoldMobNum,
                                    Integer.parseInt(houseHoldTotalMale), Integer.parseInt(houseHoldTotalFemale),
                                    dialog,publicTokenHeader,progressDialog,specialGroup,Integer.parseInt(houseHoldElderly),
                                    Integer.parseInt(houseHoldOrphan),Integer.parseInt(houseHoldDisabled));
                        }
                    }
                });
            }
        });
        return entriesViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull EntriesViewHolder holder, int position) {

        // Only the name, number and data flag are bound here; the click handlers set in
        // onCreateViewHolder read the list themselves when tapped.
        Entry entry = entryList.get(position);

        holder.houseHoldName.setText(entry.getHouse_hold_name());
        holder.houseHoldNumber.setText(String.valueOf(entry.getHouse_hold_number()));
        holder.houseDataFlag.setText(entry.getData_flag());

    }

    @Override
    public int getItemCount() {
        return entryList.size();
    }

    /**
     * Looks up the row's views once so that binding and the click handlers reuse them; viewDetails
     * is the LinearLayout whose tap opens the details dialog.
     */
    class EntriesViewHolder extends RecyclerView.ViewHolder{

        TextView houseHoldName, houseHoldNumber, houseDataFlag;
        Button updateButton;
        LinearLayout viewDetails;

        public EntriesViewHolder(@NonNull final View view) {
            super(view);

            houseHoldName = view.findViewById(R.id.houseHoldEntryName);
            houseHoldNumber = view.findViewById(R.id.houseHoldEntryNumber);
            houseDataFlag = view.findViewById(R.id.houseFlag);
            updateButton = view.findViewById(R.id.buttonUpdateEntry);
            viewDetails = view.findViewById(R.id.entryLinearRow);
        }
    }

    /**
     * Dismisses the given progress dialog, then hands every value to updateEntryToLocal with sync
     * flag 0, status "saved" and the source label "NETWORK".
     */
    private void updateEntryToAPPServer(int entryId, int tableId, final String houseHoldName, final String houseHoldMobNum,
                                        final int houseHoldTotalMale, final int houseHoldTotalFemale, final Dialog dialog,
                                        Map<String,String> publicTokenHeader, ProgressDialog progressDialog,
                                        final int specialGroup,final int houseHoldElderly,final int houseHoldOrphan,
                                        final int houseHoldDisabled){
        progressDialog.dismiss();
        updateEntryToLocal(tableId,houseHoldName,houseHoldMobNum,houseHoldTotalMale,houseHoldTotalFemale,
                dialog,0,"NETWORK","saved",specialGroup,houseHoldElderly,
                houseHoldOrphan,houseHoldDisabled);
    }

    /**
     * Writes the values to the row identified by table_id through DatabaseManager.updateEntry;
     * source appears only in the toast. On success the list is reloaded. In both cases the edit
     * dialog is dismissed, so a failed update also closes the form.
     */
    private void updateEntryToLocal(int table_id, String entryName, String entryMobNumber, int entryNumberOfMale,
                                    int entryNumberOfFemale, Dialog dialog, int syncFlag,
                                    String source, String status,int entrySpecialGroup, int houseHoldElderly,
                                    int houseHoldOrphan,int houseHoldDisabled) {
        boolean saveEntry = databaseManager.updateEntry(table_id, entryName, entryMobNumber, entryNumberOfMale, entryNumberOfFemale,
                syncFlag, status,entrySpecialGroup, houseHoldElderly, houseHoldOrphan, houseHoldDisabled);

            if (saveEntry) {
                Toast.makeText(context, "Entry Updated Successfully: " + source, Toast.LENGTH_SHORT).show();
                loadEntriesFromDbAgain();
            } else {
                Toast.makeText(context, "Entry not Updated: " + source, Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();  //Dismiss Edit Entry Dialog
    }

    //Get from local storage and Display in recyclerview
    public void loadEntriesFromDbAgain(){
        // Rebuilds the whole list from the clerk's saved entries instead of patching the edited
        // row, so the order and contents follow the cursor.
        Cursor cursor = databaseManager.getAllSavedEntriesToDataClerk();
        if(cursor.moveToFirst()){
            entryList.clear();
            do{
                // Columns 0 to 18 are passed by index in the order the Entry constructor takes
                // them, so the query's column order must match that constructor.
                entryList.add(new Entry(
                        //Get data from local storage in assign to array list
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
            }while (cursor.moveToNext());
            notifyDataSetChanged();
        }else{
            // An empty result still clears the list and refreshes it, so the screen never keeps
            // rows the database no longer returns.
            entryList.clear();
            notifyDataSetChanged();
        }
        // Closed on both branches once the list has been rebuilt.
        cursor.close();
    }

    private double getHouseHoldNets(double houseHoldTotalMale, double houseHoldTotalFemale){
        // Both counts are doubles, so the division keeps its half: 5 people give 2.5, which rounds
        // up to 3, and 0 people give 0.
        return Math.ceil((houseHoldTotalMale + houseHoldTotalFemale)/2);
    }

    /**
     * If several rows match, the last one's name is kept. With no match, "" is returned. Calling
     * notifyDataSetChanged here rebinds every row on each detail view.
     */
    private String getStationName(int fk_station){
        // Reset first so that a station with no matching rows returns "" rather than the previous
        // lookup's name.
        station_name = "";
        Cursor cursor = databaseManager.getStationName(fk_station);
        if(cursor.moveToFirst()){
            do{
                // The column is found by name, so this does not depend on the query's column
                // order.
                station_name = cursor.getString(cursor.getColumnIndex("station_name"));
            }while (cursor.moveToNext());
            notifyDataSetChanged();
        }
        cursor.close();
        return station_name;
    }

}
