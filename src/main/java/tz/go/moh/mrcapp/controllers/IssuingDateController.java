/*
 * Checks whether a caller-given current date falls inside the issuing window held in the locally
 * stored village issue settings. Each public method opens a new DatabaseManager, rebuilds the
 * settings list from the cursor, and uses only the first row. getDateTo turns that row's end date
 * into a message, and entriesDateController compares the dates. Results pass through static fields
 * shared by every instance.
 */
package tz.go.moh.mrcapp.controllers;

import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tz.go.moh.mrcapp.models.VillageIssueSetting;
import tz.go.moh.mrcapp.storages.DatabaseManager;

public class IssuingDateController {
    DatabaseManager databaseManager;

    Context context;

    String currentDate;

    List<VillageIssueSetting> villageIssueSettingList;

    /**
     * Both result holders are static, so all instances share them; each method overwrites its
     * holder just before returning it.
     */
    private static boolean RETURN;
    private static String RETURN_SETUP;

    /**
     * IN_RANGE and EQUAL are both true, and NOT_IN_RANGE and NO_SETUP are both false, so the
     * boolean result alone cannot tell an out-of-window date from a missing setup.
     */
    private static boolean IN_RANGE = true;
    private static boolean NOT_IN_RANGE = false;
    private static boolean NO_SETUP = false;
    private static boolean EQUAL = true;

    public static String SETUP_TEXT = "Your Issuing Ends: " ;
    public static String NO_SETUP_TEXT = "Please Contact System Administrator for Support, no setup for Issuing set.";

    /**
     * currentDate must match yyyy-MM-dd, because entriesDateController parses it with that pattern
     * and throws ParseException otherwise.
     */
    public IssuingDateController(Context context, String currentDate) {
        this.context = context;
        this.currentDate = currentDate;
    }

    public String getDateTo() throws ParseException {
        databaseManager = new DatabaseManager(this.context);

        villageIssueSettingList = new ArrayList<>();

        Cursor cursor = databaseManager.getVillageSettings();
        if (cursor.moveToFirst()) {
            villageIssueSettingList.clear();

            do {
                // Cursor columns 1, 2 and 3 feed the VillageIssueSetting constructor; column 0 is
                // not read.
                villageIssueSettingList.add(
                    new VillageIssueSetting(
                            cursor.getInt(1),
                            cursor.getString( 2),
                            cursor.getString(3)));

            } while(cursor.moveToNext());
        }
        else {
            villageIssueSettingList.clear();
        }
        cursor.close();

        if (villageIssueSettingList.size() > 0) {
            // SETUP_TEXT already ends with a space, so the extra " " leaves two spaces before the
            // end date.
            RETURN_SETUP = SETUP_TEXT + " " + villageIssueSettingList.get(0).getIssue_date_to();
        }
        else {
            RETURN_SETUP =  NO_SETUP_TEXT;
        }

        return RETURN_SETUP;
    }
    public boolean  entriesDateController() throws ParseException {

        databaseManager = new DatabaseManager(this.context);

        villageIssueSettingList = new ArrayList<>();

        Cursor cursor = databaseManager.getVillageSettings();
        // On an empty cursor the list stays empty, which leads to the NO_SETUP result below.
        if(cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                villageIssueSettingList.clear();

                do {
                    villageIssueSettingList.add(
                            new VillageIssueSetting(
                                    cursor.getInt(1),
                                    cursor.getString(2),
                                    cursor.getString(3)));

                } while (cursor.moveToNext());
            } else {
                villageIssueSettingList.clear();
            }
        }
        cursor.close();

        if (villageIssueSettingList.size() > 0) {

            // All three strings are parsed with the same pattern, so each becomes midnight of its
            // day and the comparisons below compare whole days.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            Date issuing_date_from =
                    formatter.parse(villageIssueSettingList.get(0).getIssue_date_from());

            Date issuing_date_to =
                    formatter.parse(villageIssueSettingList.get(0).getIssue_date_to());

            Date currDate =
                    formatter.parse(this.currentDate);

            // after and before are strict, so the two boundary days fail here and are caught by
            // the equals branch; with a window from day 10 to day 20, day 15 and day 20 both give
            // true and day 21 gives false.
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
            RETURN = NO_SETUP;
        }


        return RETURN;
    }
}
