/*
 * Checks whether a caller-given current date falls inside the registration window held in the
 * locally stored village registration settings. Each public method opens a new DatabaseManager,
 * reloads the settings list from the cursor, and reads only the first row. getDateTo turns that
 * row's end date into a display message, and entriesDateController compares the dates. Results go
 * through static fields shared by every instance.
 */
package tz.go.moh.mrcapp.controllers;

import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tz.go.moh.mrcapp.models.VillageRegistrationSetting;
import tz.go.moh.mrcapp.storages.DatabaseManager;

public class RegistrationDateController {
    DatabaseManager databaseManager;

    Context context;

    String currentDate;

    List<VillageRegistrationSetting> villageRegistrationSettingList;

    /**
     * Static result holders are shared by all instances; each method assigns its holder before
     * returning it, so a returned value is only the current call's.
     */
    private static boolean RETURN;
    private static String RETURN_SETUP;

    /**
     * IN_RANGE and EQUAL are both true while NOT_IN_RANGE and NO_SETUP are both false, so a false
     * result can mean either an out-of-window date or no settings row.
     */
    private static boolean IN_RANGE = true;
    private static boolean NOT_IN_RANGE = false;
    private static boolean NO_SETUP = false;

    private static boolean EQUAL = true;

    public static String SETUP_TEXT = "Your Registration Ends: " ;

    public static String NO_SETUP_TEXT_FOR_SYNC = "Please Contact System Administrator for Support, registration date has passed.";

    public static String NO_SETUP_TEXT = "Please Contact System Administrator for Support, no setup for Registration is set.";

    /**
     * currentDate is only stored here; it must follow yyyy-MM-dd or entriesDateController throws
     * ParseException when it parses it.
     */
    public RegistrationDateController(Context context, String currentDate) {
        this.context = context;
        this.currentDate = currentDate;
    }

    public String getDateTo() throws ParseException {
        databaseManager = new DatabaseManager(this.context);

        villageRegistrationSettingList = new ArrayList<>();

        Cursor cursor = databaseManager.getVillageRegistrationSettings();
        // moveToFirst returns false on an empty cursor, which leaves the list empty and selects
        // NO_SETUP_TEXT below.
        if (cursor.moveToFirst()) {
            villageRegistrationSettingList.clear();

            do {
                // Columns 1, 2 and 3 become the constructor arguments; column 0 is skipped.
                villageRegistrationSettingList.add(
                    new VillageRegistrationSetting(
                            cursor.getInt(1),
                            cursor.getString( 2),
                            cursor.getString(3)));

            } while(cursor.moveToNext());
        }
        else {
            villageRegistrationSettingList.clear();
        }
        cursor.close();

        if (villageRegistrationSettingList.size() > 0) {
            // SETUP_TEXT ends in a space and another " " is added, so the message has two spaces
            // before the end date.
            RETURN_SETUP = SETUP_TEXT + " " + villageRegistrationSettingList.get(0).getDate_to();
        }
        else {
            RETURN_SETUP =  NO_SETUP_TEXT;
        }

        return RETURN_SETUP;
    }
    public boolean  entriesDateController() throws ParseException {

        databaseManager = new DatabaseManager(this.context);

        villageRegistrationSettingList = new ArrayList<>();

        Cursor cursor = databaseManager.getVillageRegistrationSettings();
        if (cursor.moveToFirst()) {
            villageRegistrationSettingList.clear();

            do {
                villageRegistrationSettingList.add(
                    new VillageRegistrationSetting(
                            cursor.getInt(1),
                            cursor.getString(2),
                            cursor.getString(3)));

            } while (cursor.moveToNext());
        } else {
            villageRegistrationSettingList.clear();
        }
        cursor.close();

        if (villageRegistrationSettingList.size() > 0) {

            // Parsing all three strings with the same day-only pattern sets each to midnight, so
            // the comparisons below work on whole days.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            Date issuing_date_from =
                    formatter.parse(villageRegistrationSettingList.get(0).getDate_from());

            Date issuing_date_to =
                    formatter.parse(villageRegistrationSettingList.get(0).getDate_to());

            Date currDate =
                    formatter.parse(this.currentDate);

            // Strict after and before exclude the two boundary days, which the equals branch then
            // accepts; for a window from day 1 to day 5, days 1, 3 and 5 return true and day 6
            // returns false.
            if (currDate.after(issuing_date_from) && currDate.before(issuing_date_to)) {
                RETURN = IN_RANGE;
            }
            else if (currDate.equals(issuing_date_from) || currDate.equals(issuing_date_to)) {
                RETURN = EQUAL;
            }
            else {
                RETURN = NOT_IN_RANGE;
            }
        }
        else {
            // No stored settings gives false, the same value as a date outside the window.
            RETURN = NO_SETUP;
        }


        return RETURN;
    }
}
