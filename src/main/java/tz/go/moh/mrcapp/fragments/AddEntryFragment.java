/*
 * Registers one household on the device. onViewCreated binds the form fields and fills the station
 * spinner from the local stations. It hides the three special-group counts until the switch is
 * turned on. It enables the save button only when RegistrationDateController.entriesDateController
 * returns true for today's date. saveEntry checks the fields in order and stops at the first
 * problem. It then writes the row through DatabaseManager.addEntry, with the user, VEO/MEO, season
 * and program taken from SharedPrefManager, and clears the form on success.
 */
package tz.go.moh.mrcapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tz.go.moh.mrcapp.R;
import tz.go.moh.mrcapp.controllers.RegistrationDateController;
import tz.go.moh.mrcapp.models.Station;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

/**
 * Household registration form. Saving is allowed only inside the registration window; the entry
 * is stored locally as "saved" and unsynced, for the VEO/MEO the clerk works for.
 */
public class AddEntryFragment extends Fragment {

    /**
     * Created per view in onViewCreated and used both to list stations and to save entries.
     */
    private DatabaseManager databaseManager;
    private EditText houseHoldNumber, houseHoldName, houseHoldMobNum, houseHoldMale, houseHoldFemale;
    private EditText houseHoldElderly, houseHoldOrphan, houseHoldDisabled;
    private Spinner stationSpinner;
    private Switch specialGroupSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_entry_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        databaseManager = new DatabaseManager(getContext());

        houseHoldNumber = view.findViewById(R.id.addHouseHoldNumber);
        houseHoldName = view.findViewById(R.id.addHouseHoldName);
        houseHoldMobNum = view.findViewById(R.id.addHouseHoldMobNum);
        houseHoldMale = view.findViewById(R.id.addHouseHoldMale);
        houseHoldFemale = view.findViewById(R.id.addHouseHoldFemale);
        stationSpinner = view.findViewById(R.id.addHouseHoldStation);
        specialGroupSwitch = view.findViewById(R.id.addEntryCheckForSpecialGroup);
        houseHoldElderly = view.findViewById(R.id.addHouseHoldElderly);
        houseHoldOrphan = view.findViewById(R.id.addHouseHoldOrphan);
        houseHoldDisabled = view.findViewById(R.id.addHouseHoldDisabled);
        TextView registrationDateText = view.findViewById(R.id.registrationDateText);
        Button saveButton = view.findViewById(R.id.btnSaveEntry);

        // ArrayAdapter shows each Station through its toString, which is the station name. The
        // list is read once here, so stations stored later appear only after the view is rebuilt.
        ArrayAdapter<Station> stationAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, databaseManager.getAllStations());
        stationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stationSpinner.setAdapter(stationAdapter);

        // The special-group fields start hidden whatever the switch's layout state is. After that,
        // each click sets their visibility from isChecked.
        showSpecialGroups(false);
        specialGroupSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpecialGroups(specialGroupSwitch.isChecked());
            }
        });

        // Today's date, as yyyy-MM-dd, is what the controller is given.
        // VillageRegistrationSetting's dates use the same format.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        RegistrationDateController registrationDateController = new RegistrationDateController(getContext(), currentDate);
        // With these defaults, save stays disabled and the no-setup text is shown both when the
        // controller returns false and when it throws ParseException. Only a true result shows the
        // window's end date.
        boolean allow = false;
        String dateText = RegistrationDateController.NO_SETUP_TEXT;
        try {
            allow = registrationDateController.entriesDateController();
            if (allow) {
                dateText = registrationDateController.getDateTo();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        registrationDateText.setText(dateText);
        // saveEntry has no date check of its own. The disabled button is what keeps it from
        // running outside the window.
        saveButton.setEnabled(allow);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEntry();
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the hidden fields take no space in the layout.
     */
    private void showSpecialGroups(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        houseHoldElderly.setVisibility(visibility);
        houseHoldOrphan.setVisibility(visibility);
        houseHoldDisabled.setVisibility(visibility);
    }

    /**
     * Empty special-group counts, or all of them when the switch is off, are stored as 0; a blank
     * mobile number is stored as "0", as the edit dialog does.
     */
    private void saveEntry() {
        String number = houseHoldNumber.getText().toString().trim();
        String name = houseHoldName.getText().toString().trim();
        String mobNum = houseHoldMobNum.getText().toString().trim();
        String male = houseHoldMale.getText().toString().trim();
        String female = houseHoldFemale.getText().toString().trim();
        // Stored as an int flag. countOf also uses this flag to decide whether to read the
        // special-group counts.
        int specialGroup = specialGroupSwitch.isChecked() ? 1 : 0;

        if (number.isEmpty()) {
            houseHoldNumber.setError("Household Number Required!");
            houseHoldNumber.requestFocus();
            return;
        }
        if (name.isEmpty()) {
            houseHoldName.setError("Household Name Required!");
            houseHoldName.requestFocus();
            return;
        }
        if (mobNum.isEmpty()) {
            mobNum = "0";
        }
        if (male.isEmpty()) {
            houseHoldMale.setError("Household Total Male Required!");
            houseHoldMale.requestFocus();
            return;
        }
        if (female.isEmpty()) {
            houseHoldFemale.setError("Household Total Female Required!");
            houseHoldFemale.requestFocus();
            return;
        }
        // Each count must be empty or at most nine digits. Nine digits stay below
        // Integer.MAX_VALUE (2,147,483,647), so parseInt below cannot overflow. Male and female
        // are already known to be non-empty, and empty special-group fields pass here and become 0
        // in countOf. Example: '12' passes, while '-3', '1.5' and '1234567890' fail.
        for (EditText count : new EditText[]{houseHoldMale, houseHoldFemale, houseHoldElderly, houseHoldOrphan, houseHoldDisabled}) {
            if (!count.getText().toString().trim().matches("\\d{0,9}")) {
                count.setError("Whole Number Required!");
                count.requestFocus();
                return;
            }
        }
        // getSelectedItem is null when the adapter is empty, that is, when no stations are stored
        // locally.
        Station station = (Station) stationSpinner.getSelectedItem();
        if (station == null) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("No Station!")
                    .setContentText("A Station Must Be Selected.")
                    .show();
            return;
        }

        SharedPrefManager prefs = SharedPrefManager.getInstance(getContext());
        // The arguments run as follows. First comes 0 where server-loaded entries pass their id.
        // Then the clerk's pk as the user, the selected station, the form values, prefs.getVeo()
        // and role_for for the two VEO/MEO fields, and 0 as the sync flag where DataClerkProcessor
        // passes 1. After those come "saved", the stored season and program, and the special-group
        // flag and counts.
        boolean saved = databaseManager.addEntry(0, prefs.getUser().getPk(), station.getId(), number, name, mobNum,
                Integer.parseInt(male), Integer.parseInt(female), prefs.getVeo(), prefs.getUser().getRole_for(),
                0, "saved", prefs.getSeason(), prefs.getProgram(), specialGroup,
                countOf(specialGroup, houseHoldElderly), countOf(specialGroup, houseHoldOrphan),
                countOf(specialGroup, houseHoldDisabled));

        // A false result is reported to the clerk as an already registered household number. The
        // form is cleared only on success, so a rejected entry can be corrected in place.
        if (saved) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Entry Saved!")
                    .setContentText("Household " + number + " was saved.")
                    .show();
            // The switch and the station spinner keep their values, so several households at the
            // same station can be entered in a row.
            for (EditText field : new EditText[]{houseHoldNumber, houseHoldName, houseHoldMobNum, houseHoldMale,
                    houseHoldFemale, houseHoldElderly, houseHoldOrphan, houseHoldDisabled}) {
                field.setText("");
            }
        } else {
            new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Entry not Saved!")
                    .setContentText("Household number " + number + " is already registered.")
                    .show();
        }
    }

    /**
     * Example: with the switch on and elderly '2', the result is 2. With the switch on and the
     * field blank, it is 0. With the switch off, it is 0 whatever the field holds.
     */
    private int countOf(int specialGroup, EditText field) {
        String count = field.getText().toString().trim();
        return specialGroup == 1 && !count.isEmpty() ? Integer.parseInt(count) : 0;
    }
}
