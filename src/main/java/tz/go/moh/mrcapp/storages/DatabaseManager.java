/*
 * Keeps the app's local SQLite store: it creates ten tables, inserts rows downloaded from a
 * server, stores household entries made on the device, and answers the queries that screens and
 * upload steps run. An entry's state is text in data_flag ('saved', 'denied' or 'reviewed'). Its
 * data_sync column, tested for 0 by every unsynced query here, and its id column, where 0 selects
 * the "without ID" reads, decide which upload batch it falls in. The batch reads return the same
 * rows until updateEntryAfterSync, updateEntryIdAfterSync, entryReview or updateIssueAfterSync
 * changes those columns. Methods that return a Cursor leave it open for the caller to close, while
 * the list-building and counting methods close their own.
 */
package tz.go.moh.mrcapp.storages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tz.go.moh.mrcapp.models.Entry;
import tz.go.moh.mrcapp.models.Program;
import tz.go.moh.mrcapp.models.Season;
import tz.go.moh.mrcapp.models.Station;
import tz.go.moh.mrcapp.models.VeoUsers;

public class DatabaseManager extends SQLiteOpenHelper {
    // Logcat tag
    public static final String LOG = "DatabaseHelper";

    // Database Version
    public static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "mrcmisdatabase.db";

    // Table Names
    public static final String TABLE_ENTRY = "entry";
    /**
     * The issue table's entry column is UNIQUE, so it holds at most one issue per entry value; a
     * second insert for the same value fails and the insert methods report false.
     */
    public static final String TABLE_ISSUE = "issue";
    /**
     * Station rows use the server's id directly as the primary key, with no separate table_id. A
     * repeated download of the same station therefore fails to insert instead of renaming it.
     */
    public static final String TABLE_STATION = "station";
    /**
     * Distribution rows are only inserted and read back whole through countDistributionData; no
     * method in this class updates them or tracks a sync state for them.
     */
    public static final String TABLE_DISTRIBUTION = "distribution";
    /**
     * veo_users.id is not declared UNIQUE, so downloading the same user twice adds a second row,
     * and getDataClerkNameById then returns both.
     */
    public static final String TABLE_VEO_USERS = "veo_users";
    /**
     * The user table's user_id is UNIQUE and password is NOT NULL; within this class only clearDB
     * and onUpgrade touch the table, by emptying or dropping it.
     */
    public static final String TABLE_USER = "user";
    /**
     * village is UNIQUE in both setting tables, and their add methods use a plain insert. A second
     * row for a stored village is rejected rather than replacing its dates, so the old row has to
     * be deleted, as clearDB does, before new dates can be stored.
     */
    public static final String TABLE_VILLAGE_ISSUE_SETTING = "village_issue_setting";
    public static final String TABLE_VILLAGE_REGISTRATION_SETTING = "village_registration_setting";
    /**
     * program.id is UNIQUE, which is what lets addProgramsFromServer use CONFLICT_REPLACE to
     * overwrite on re-download instead of failing.
     */
    public static final String TABLE_PROGRAM = "program";
    /**
     * season.program holds a program id and is the column getAllSeasonByProgramID filters on; the
     * schema has no foreign key, so nothing checks that the program exists.
     */
    public static final String TABLE_SEASON = "season";

    // Table Create Statements
    // Station table create statement
    private static final String CREATE_TABLE_STATION = "CREATE TABLE " + TABLE_STATION
            + "(id INTEGER NOT NULL PRIMARY KEY, " +
            "station_name varchar(200) NOT NULL" +
            ");";

    // Entry table create statement
    private static final String CREATE_TABLE_ENTRY = "CREATE TABLE " + TABLE_ENTRY +
            "(table_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "id INTEGER DEFAULT 0, " +
            "user INTEGER NOT NULL, " +
            "station INTEGER NOT NULL, " +
            "house_hold_number varchar(250) NOT NULL UNIQUE, " +
            "house_hold_name varchar(200) NOT NULL, " +
            "house_hold_mob_number varchar(200) , " +
            "total_number_of_male INTEGER NOT NULL, " +
            "total_number_of_female INTEGER NOT NULL, " +
            "veo_or_meo_name varchar(200) NOT NULL, " +
            "veo_id INTEGER NOT NULL, " +
            "data_sync INTEGER NOT NULL, " +
            "data_flag varchar(200) NOT NULL, " +
            "program INTEGER NOT NULL, " +
            "season INTEGER NOT NULL, " +
            "special_groups INTEGER NOT NULL, " +
            "elderly INTEGER DEFAULT 0, " +
            "orphan INTEGER DEFAULT 0, " +
            "disabled INTEGER DEFAULT 0" +
            ");";

    // Issue table create statement
    private static final String CREATE_TABLE_ISSUE = "CREATE TABLE " + TABLE_ISSUE +
            "(table_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "id INTEGER, " +
            "no_of_males INTEGER NOT NULL, " +
            "no_of_females INTEGER NOT NULL, " +
            "entry INTEGER NOT NULL UNIQUE, " +
            "season INTEGER NOT NULL, " +
            "program INTEGER NOT NULL, " +
            "data_sync INTEGER NOT NULL" +
            ");";

    // Distribution table create statement
    private static final String CREATE_TABLE_DISTRIBUTION = "CREATE TABLE " + TABLE_DISTRIBUTION
            + "(table_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "id INTEGER, " +
            "receivedBy varchar(250) NOT NULL, " +
            "receivedDate varchar(200) NOT NULL, " +
            "quantityInvoiced INTEGER NOT NULL, " +
            "quantityReturned INTEGER NOT NULL, " +
            "quantityDelivered INTEGER NOT NULL, " +
            "villageId INTEGER NOT NULL, " +
            "totalInvoiceItem INTEGER NOT NULL" +
            ");";

    // Veo Users table create statement
    private static final String CREATE_TABLE_VEO_USERS = "CREATE TABLE " + TABLE_VEO_USERS
            + "(table_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "id INTEGER NOT NULL, " +
            "first_name varchar(250) NOT NULL, " +
            "last_name varchar(200) NOT NULL, " +
            "is_data_clerk BOOLEAN NOT NULL, " +
            "role_for INTEGER NOT NULL " +
            "); ";


    // Village Issue Setting table create statement
    private static final String CREATE_TABLE_VILLAGE_SETTING = "CREATE TABLE " + TABLE_VILLAGE_ISSUE_SETTING
            + "(table_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "village INTEGER NOT NULL UNIQUE, " +
            "issue_date_from varchar(30) NOT NULL, " +
            "issue_date_to varchar(30) NOT NULL" +
            ");";

    // Village Registration Setting table create statement
    private static final String CREATE_TABLE_VILLAGE_REG_SETTING = "CREATE TABLE " + TABLE_VILLAGE_REGISTRATION_SETTING
            + "(table_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "village INTEGER NOT NULL UNIQUE, " +
            "date_from varchar(30) NOT NULL, " +
            "date_to varchar(30) NOT NULL" +
            ");";

    // User table create statement
    private static final String CREATE_TABLE_USER = "CREATE TABLE " + TABLE_USER
            + "(table_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "user_id INTEGER NOT NULL UNIQUE, " +
            "username varchar(30) NOT NULL, " +
            "email varchar(30), " +
            "first_name varchar(30), " +
            "last_name varchar(30), " +
            "password varchar(30) NOT NULL, " +
            "role_for INTEGER, " +
            "is_admin BOOLEAN, " +
            "is_data_clerk BOOLEAN, " +
            "is_veo_or_meo BOOLEAN" +
            ");";


    // Program table create statement
    private static final String CREATE_TABLE_PROGRAM = "CREATE TABLE " + TABLE_PROGRAM
            + "(table_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "id INTEGER NOT NULL UNIQUE, " +
            "program_name varchar(100) NOT NULL, " +
            "program_code varchar(30)" +
            ");";


    // Season table create statement
    private static final String CREATE_TABLE_SEASON = "CREATE TABLE " + TABLE_SEASON
            + "(table_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "id INTEGER NOT NULL UNIQUE, " +
            "season_name varchar(100) NOT NULL, " +
            "program INTEGER NOT NULL" +
            ") ;";

    // Station Columns names
    public static final String KEY_STATION_NAME = "station_name";

    // Entry Columns names
    public static final String KEY_ID = "id";
    /**
     * station is NOT NULL in entry, and every entry insert here supplies it as text that column
     * affinity turns back into an integer.
     */
    public static final String KEY_STATION = "station";
    public static final String KEY_HOUSE_HOLD_NUMBER = "house_hold_number";
    public static final String KEY_HOUSE_HOLD_NAME = "house_hold_name";
    public static final String KEY_HOUSE_HOLD_MOB_NUMBER = "house_hold_mob_number";
    public static final String KEY_TOTAL_MALE = "total_number_of_male";
    public static final String KEY_TOTAL_FEMALE = "total_number_of_female";
    public static final String KEY_VEO_NAME = "veo_or_meo_name";
    public static final String KEY_VEO_ID = "veo_id";
    /**
     * Names the entry column called user, not the user table's user_id, which is KEY_USER_USER_ID.
     */
    public static final String KEY_USER_ID = "user";
    /**
     * table_id is the local AUTOINCREMENT key that every update method matches on, distinct from
     * id, which carries the server's number.
     */
    public static final String KEY_TABLE_ID = "table_id";
    /**
     * Holds the workflow state as text; the queries in this class compare it with 'saved',
     * 'denied' and 'reviewed'.
     */
    public static final String KEY_DATA_FLAG = "data_flag";
    /**
     * 'program' is also the column name in issue and season, so this constant serves the issue
     * inserts and the season filter as well.
     */
    public static final String KEY_PROGRAM_ID = "program";
    public static final String KEY_SEASON_ID = "season";
    /**
     * Shared by entry and issue; every unsynced count and read in this class tests it for 0.
     */
    public static final String KEY_DATA_SYNC = "data_sync";
    public static final String KEY_ELDERLY = "elderly";
    public static final String KEY_ORPHAN = "orphan";
    public static final String KEY_DISABLED = "disabled";
    /**
     * special_groups is NOT NULL with no default, so each insert must supply it, while elderly,
     * orphan and disabled fall back to 0 when omitted.
     */
    public static final String KEY_SPECIAL_GROUPS = "special_groups";

    // Issue Columns names
    public static final String KEY_ISSUE_MALES = "no_of_males";
    public static final String KEY_ISSUE_FEMALES = "no_of_females";
    /**
     * The UNIQUE entry column of issue, so each entry value can carry one issue row.
     */
    public static final String KEY_ISSUE_ENTRY = "entry";
    /**
     * Same string as KEY_SEASON_ID; either constant names the season column in entry and issue.
     */
    public static final String KEY_ISSUE_SEASON = "season";

    // Distribution Columns names
    public static final String KEY_RECEIVED_BY = "receivedBy";
    public static final String KEY_RECEIVED_DATE = "receivedDate";
    public static final String KEY_QUANTITY_INVOICED = "quantityInvoiced";
    public static final String KEY_QUANTITY_RETURNED = "quantityReturned";
    public static final String KEY_QUANTITY_DELIVERED = "quantityDelivered";
    /**
     * villageId and the other distribution columns are camelCase, unlike the snake_case columns of
     * the other tables, so raw queries must spell them exactly as here.
     */
    public static final String KEY_VILLAGE_ID = "villageId";
    public static final String KEY_TOTAL_INVOICE_ITEM = "totalInvoiceItem";

    // Veo Users Columns names
    public static final String KEY_FIRST_NAME = "first_name";
    /**
     * Same strings as KEY_USER_FIRST_NAME and KEY_USER_LAST_NAME, since veo_users and user share
     * these column names.
     */
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_IS_DATA_CLERK = "is_data_clerk";
    public static final String KEY_ROLE_FOR = "role_for";

    // Table Village Setting Columns names
    public static final String KEY_DATE_FROM = "issue_date_from";
    /**
     * These two name only the issue-setting columns; the registration table uses date_from and
     * date_to through KEY_REG_DATE_FROM and KEY_REG_DATE_TO.
     */
    public static final String KEY_DATE_TO = "issue_date_to";
    /**
     * Both setting tables call their village column 'village', which is why
     * addVillageRegistrationSettingsFromServer can write through KEY_VILLAGE instead of
     * KEY_REG_VILLAGE.
     */
    public static final String KEY_VILLAGE = "village";

    // Table User Columns names
    public static final String KEY_USER_USERNAME = "username";
    public static final String KEY_USER_EMAIL = "email";
    public static final String KEY_USER_FIRST_NAME = "first_name";
    public static final String KEY_USER_LAST_NAME = "last_name";
    public static final String KEY_USER_PASSWORD = "password";
    public static final String KEY_USER_ROLE_FOR = "role_for";
    public static final String KEY_USER_IS_ADMIN = "is_admin";
    public static final String KEY_USER_IS_DATA_CLERK = "is_data_clerk";
    public static final String KEY_USER_IS_VEO_MEO = "is_veo_or_meo";
    public static final String KEY_USER_USER_ID = "user_id";

    // Table Village Registration Setting Columns names
    public static final String KEY_REG_DATE_FROM = "date_from";
    public static final String KEY_REG_DATE_TO = "date_to";
    public static final String KEY_REG_VILLAGE = "village";

    // Table Program Columns names
    public static final String KEY_PROGRAM_NAME = "program_name";
    public static final String KEY_PROGRAM_CODE = "program_code";

    // Table Season Columns names
    public static final String KEY_SEASON_NAME = "season_name";
    /**
     * Equal to KEY_PROGRAM_ID; used for the season table's program column.
     */
    public static final String KEY_PROGRAM = "program";

    /**
     * Passes a null CursorFactory, so the platform's default cursors are used. The file is opened
     * lazily by the first getReadableDatabase or getWritableDatabase call, which runs onCreate or
     * onUpgrade as needed.
     */
    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file does not yet exist. The order of the CREATE statements is
     * free because no table declares a foreign key. A table added here also needs a DROP in
     * onUpgrade and a DATABASE_VERSION bump, and a line in clearDB if it should be emptied with
     * the rest.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_STATION);
        db.execSQL(CREATE_TABLE_ENTRY);
        db.execSQL(CREATE_TABLE_ISSUE);
        db.execSQL(CREATE_TABLE_DISTRIBUTION);
        db.execSQL(CREATE_TABLE_VEO_USERS);
        db.execSQL(CREATE_TABLE_VILLAGE_SETTING);
        db.execSQL(CREATE_TABLE_VILLAGE_REG_SETTING);
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_PROGRAM);
        db.execSQL(CREATE_TABLE_SEASON);
    }

    /**
     * Runs when DATABASE_VERSION exceeds the version stored in the file. Every table, including
     * program and season, is dropped and rebuilt through onCreate without consulting oldVersion or
     * newVersion, so any unsynced entries and issues on the device are gone after an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if exist
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENTRY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ISSUE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISTRIBUTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VEO_USERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VILLAGE_ISSUE_SETTING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VILLAGE_REGISTRATION_SETTING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROGRAM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEASON);

        // Create tables again
        onCreate(db);
    }

    /**
     * Deletes all rows but keeps the tables, except the programs and seasons that the login screen
     * loaded before sign-in and still reads when a program is picked. The AUTOINCREMENT counters
     * are not reset, so new table_id values continue after the highest one used before. For example, if the last
     * table_id was 57 before clearing, the next entry gets 58.
     */
    public void clearDB() {
        // No transaction wraps the eight deletes, so an exception partway through leaves the
        // earlier tables empty and the later ones intact.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ENTRY,null,null);
        db.delete(TABLE_STATION,null,null);
        db.delete(TABLE_ISSUE,null,null);
        db.delete(TABLE_DISTRIBUTION,null,null);
        db.delete(TABLE_VEO_USERS,null,null);
        db.delete(TABLE_VILLAGE_ISSUE_SETTING,null,null);
        db.delete(TABLE_VILLAGE_REGISTRATION_SETTING,null,null);
        db.delete(TABLE_USER,null,null);
    }

    // add entry
    public boolean addEntry(int id, int user, int station, String house_hold_number, String house_hold_name, String house_hold_mob_number, int total_number_of_male, int total_number_of_female, String veo_or_meo_name, int veo_id, int data_sync, String data_flag, int season, int program, int special_groups, int elderly, int orphan, int disabled) {
        // get writeable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Several integer fields are put as strings. The INTEGER type affinity of these columns
        // makes SQLite store numeric text such as "12" as the integer 12, so getInt reads them
        // back normally.
        ContentValues values = new ContentValues();
        // id is stored as given. Passing 0 puts the row in the set read by
        // readUnSyncedEntriesWithoutIDFromLocalToServer until updateEntryIdAfterSync writes
        // another value.
        values.put(KEY_ID, id);
        values.put(KEY_USER_ID, user);
        values.put(KEY_STATION, String.valueOf(station));
        // house_hold_number is UNIQUE, so adding a number already present makes insert return -1
        // and this method return false, leaving the stored row unchanged.
        values.put(KEY_HOUSE_HOLD_NUMBER, house_hold_number);
        values.put(KEY_HOUSE_HOLD_NAME, house_hold_name);
        values.put(KEY_HOUSE_HOLD_MOB_NUMBER, house_hold_mob_number);
        values.put(KEY_TOTAL_MALE, String.valueOf(total_number_of_male));
        values.put(KEY_TOTAL_FEMALE, String.valueOf(total_number_of_female));
        values.put(KEY_VEO_NAME, veo_or_meo_name);
        values.put(KEY_VEO_ID, String.valueOf(veo_id));
        // This method takes season before program, whereas addEntryFromServer takes program before
        // season; the keys, not the parameter position, decide which column each value lands in.
        values.put(KEY_PROGRAM_ID, String.valueOf(program));
        values.put(KEY_SEASON_ID, String.valueOf(season));
        values.put(KEY_DATA_SYNC, String.valueOf(data_sync));
        values.put(KEY_DATA_FLAG, data_flag);
        values.put(KEY_SPECIAL_GROUPS, special_groups);
        values.put(KEY_ELDERLY, elderly);
        values.put(KEY_ORPHAN, orphan);
        values.put(KEY_DISABLED, disabled);

        // insert row
        long t_id = db.insert(TABLE_ENTRY, null, values);

        // insert reports a constraint failure (NOT NULL, UNIQUE) as -1 instead of throwing, so
        // false is the only sign that the row was not stored.
        return t_id != -1;
    }

    /**
     * Rows flagged 'saved' or 'denied', newest first by table_id; the caller owns the returned
     * cursor and must close it.
     */
    public Cursor getAllSavedEntriesToDataClerk(){
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ENTRY +  " WHERE " + KEY_DATA_FLAG + "=" + "'" +
                "saved" + "'" + " OR " + KEY_DATA_FLAG + "=" + "'" +
                "denied" + "'" + " ORDER BY " + KEY_TABLE_ID + " DESC";

        // Each query here is logged at error level, so the queries show in logcat even when lower
        // levels are filtered out.
        Log.e(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * Only 'saved' rows, whereas getAllSavedEntriesToDataClerk also includes 'denied'.
     */
    public Cursor getAllSavedEntries(){
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ENTRY +  " WHERE " + KEY_DATA_FLAG + "=" + "'" +
                "saved" + "'" + " ORDER BY " + KEY_TABLE_ID + " DESC";

        Log.e(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * Returns the whole issue table with no filter or ORDER BY, so the row order is whatever
     * SQLite yields.
     */
    public Cursor getAllIssuedEntries(){
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ISSUE;

        Log.e(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * Capped at the 50 highest table_id values, so older reviewed entries never appear in this
     * list.
     */
    public Cursor getAllReviewedEntries(){
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ENTRY +  " WHERE " + KEY_DATA_FLAG + "=" + "'" +
                "reviewed" + "'" + " ORDER BY " + KEY_TABLE_ID + " DESC LIMIT 50";

        Log.e(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * The count comes from getCount on a full SELECT *, so every matching row is read just to
     * count it. It counts the rows that getAllUnsyncedReviews pages through 20 at a time. For
     * example, 45 pending rows take batches of 20, 20 and 5, provided each batch gets its
     * data_sync changed before the next read.
     */
    public int countUnSyncedReviewedFromLocalServer(){
        String countQuery = "SELECT  * FROM " + TABLE_ENTRY +
                " WHERE " + KEY_DATA_SYNC + "=0" +
                " AND (" + KEY_DATA_FLAG + "=" + "'" + "reviewed" + "'" + " OR " + KEY_DATA_FLAG + "=" + "'" + "denied" + "'" + ");" ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        // The cursor is closed here because only the number leaves the method.
        cursor.close();
        Log.e(LOG, countQuery);
        Log.e(LOG, String.valueOf(cnt));
        // return count
        return cnt;
    }

    /**
     * There is no ORDER BY, so which 20 rows come back is unspecified. Because the filter requires
     * data_sync=0, the batch only changes after the sent rows get another data_sync value through
     * updateEntryAfterSync or entryReview.
     */
    public Cursor getAllUnsyncedReviews(){
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ENTRY +  " WHERE " + KEY_DATA_SYNC +
                "=0" + " AND (" + KEY_DATA_FLAG + "=" + "'" + "reviewed" + "'" + " OR " + KEY_DATA_FLAG + "=" + "'" + "denied" + "') LIMIT 20";

        Log.e(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * Reads the issue table, not entry. It returns every issue row with data_sync 0, unbounded and
     * unordered; updateIssueAfterSync is the method that changes data_sync there.
     */
    public Cursor getAllUnsyncedEntries(){
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ISSUE +  " WHERE " + KEY_DATA_SYNC +
                "=0;";

        Log.e(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * Same filter as getAllUnsyncedEntries, counted with getCount; countUnSyncedIssuedEntries runs
     * an identical query.
     */
    public int countUnSyncedIssuedFromLocalServer(){
        String countQuery = "SELECT  * FROM " + TABLE_ISSUE +
                " WHERE " + KEY_DATA_SYNC + "=0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        Log.e(LOG, countQuery);
        Log.e(LOG, String.valueOf(cnt));
        // return count
        return cnt;
    }

    /**
     * Counts all entry rows regardless of flag or sync state.
     */
    public int getTotalEntries() {
        String countQuery = "SELECT  * FROM " + TABLE_ENTRY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        Log.e(LOG, countQuery);
        Log.e(LOG, String.valueOf(cnt));
        // return count
        return cnt;
    }

    /**
     * Every entry row, unfiltered and unordered; the caller closes the cursor.
     */
    public Cursor getAllEntries(){
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ENTRY + ";";

        Log.e(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * Rewrites the editable household fields of the one row found by table_id. id, user, station,
     * house_hold_number, the VEO fields, program and season stay as stored. Returns false when no
     * row has that table_id. data_sync is put as an int here and as text in addEntry, and column
     * affinity stores both as integers.
     */
    public boolean updateEntry(int table_id, String house_hold_name, String house_hold_mob_number, int total_number_of_male, int total_number_of_female, int data_sync, String data_flag, int special_groups, int elderly, int orphan, int disabled) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_HOUSE_HOLD_NAME, house_hold_name);
        values.put(KEY_HOUSE_HOLD_MOB_NUMBER, house_hold_mob_number);
        values.put(KEY_TOTAL_MALE, String.valueOf(total_number_of_male));
        values.put(KEY_TOTAL_FEMALE, String.valueOf(total_number_of_female));
        values.put(KEY_DATA_SYNC, data_sync);
        values.put(KEY_DATA_FLAG, data_flag);
        values.put(KEY_SPECIAL_GROUPS, special_groups);
        values.put(KEY_ELDERLY, elderly);
        values.put(KEY_ORPHAN, orphan);
        values.put(KEY_DISABLED, disabled);

        // updating row
        int i = db.update(TABLE_ENTRY, values, KEY_TABLE_ID + "=?",
                new String[]{String.valueOf(table_id)});
        return i > 0;
    }

    /**
     * Changes only data_flag and data_sync of the row with this table_id. entryIssueToEntry runs
     * the very same update, so either one moves an entry to a new flag.
     */
    public boolean entryReview(int table_id, String data_flag, int data_sync) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATA_SYNC, data_sync);
        values.put(KEY_DATA_FLAG, data_flag);

        // updating row
        int i = db.update(TABLE_ENTRY, values, KEY_TABLE_ID + "=?",
                new String[]{String.valueOf(table_id)});
        return i > 0;
    }

    public boolean entryIssueToEntry(int table_id, String data_flag, int data_sync) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATA_SYNC, data_sync);
        values.put(KEY_DATA_FLAG, data_flag);

        // updating row
        int i = db.update(TABLE_ENTRY, values, KEY_TABLE_ID + "=?",
                new String[]{String.valueOf(table_id)});
        return i > 0;
    }

    /**
     * Inserts an issue row whose entry value must not already be in issue, because of the UNIQUE
     * constraint; a repeat returns false. id is left NULL here, unlike addIssuedFromServer, which
     * stores the server's id.
     */
    public boolean entryIssueToIssue(int no_of_males, int no_of_females, int entry, int season, int data_sync, int program) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ISSUE_MALES, no_of_males);
        values.put(KEY_ISSUE_FEMALES, no_of_females);
        values.put(KEY_ISSUE_ENTRY, entry);
        values.put(KEY_ISSUE_SEASON, season);
        values.put(KEY_PROGRAM_ID, program);
        values.put(KEY_DATA_SYNC, data_sync);

        // insert row
        long t_id = db.insert(TABLE_ISSUE, null, values);

        return t_id != -1;
    }

    // add stations
    public boolean addStationsFromServer(Station entry) {
        // station.id is the primary key, so inserting an id already present fails and returns
        // false instead of updating the name.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, entry.getId());
        values.put(KEY_STATION_NAME, entry.getStation_name());

        // insert row
        long t_id = db.insert(TABLE_STATION, null, values);

        return t_id != -1;
    }

    // add veo users
    public boolean addVEOUsersFromServer(VeoUsers users) {
        // The Java boolean for is_data_clerk is bound by the platform as 1 or 0, which is what the
        // BOOLEAN column then holds.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, users.getId());
        values.put(KEY_FIRST_NAME, users.getFirst_name());
        values.put(KEY_LAST_NAME, users.getLast_name());
        values.put(KEY_IS_DATA_CLERK, (users.isIs_data_clerk()));
        values.put(KEY_ROLE_FOR, users.getRole_for());

        // insert row
        long t_id = db.insert(TABLE_VEO_USERS, null, values);

        return t_id != -1;
    }

    /**
     * Builds Station objects with the highest id first. The read runs inside a transaction whose
     * finally block ends it and closes the database. An exception is printed and the stations
     * collected so far are returned, and the next get...Database call reopens the handle.
     */
    public ArrayList<Station> getAllStations()
    {
        ArrayList<Station> allStations = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_STATION + " ORDER BY " + KEY_ID + " DESC";
            Cursor cursor = db.rawQuery(selectQuery, null);
            // The count check only skips an empty cursor; moveToNext would return false on it
            // anyway.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                    String station_name = cursor.getString(cursor.getColumnIndex(KEY_STATION_NAME));
                    allStations.add(new Station(id,station_name));
                }
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return allStations;
    }

    // add entry from server
    public boolean addEntryFromServer(int id, int user, int station, String house_hold_number, String house_hold_name, String house_hold_mob_number, int total_number_of_male, int total_number_of_female, String veo_or_meo_name, int veo_id, int data_sync, String data_flag, int program, int season, int special_groups, int elderly, int orphan, int disabled) {
        // get writeable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Same columns as addEntry, with the server's id, flag and sync value passed in. The
        // UNIQUE house_hold_number rejects, with false, a downloaded entry whose number matches a
        // local row.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_USER_ID, user);
        values.put(KEY_STATION, String.valueOf(station));
        values.put(KEY_HOUSE_HOLD_NUMBER, house_hold_number);
        values.put(KEY_HOUSE_HOLD_NAME, house_hold_name);
        values.put(KEY_HOUSE_HOLD_MOB_NUMBER, house_hold_mob_number);
        values.put(KEY_TOTAL_MALE, String.valueOf(total_number_of_male));
        values.put(KEY_TOTAL_FEMALE, String.valueOf(total_number_of_female));
        values.put(KEY_VEO_NAME, veo_or_meo_name);
        values.put(KEY_VEO_ID, String.valueOf(veo_id));
        values.put(KEY_DATA_SYNC, String.valueOf(data_sync));
        values.put(KEY_DATA_FLAG, data_flag);
        values.put(KEY_PROGRAM_ID, String.valueOf(program));
        values.put(KEY_SEASON_ID, String.valueOf(season));
        values.put(KEY_SPECIAL_GROUPS, special_groups);
        values.put(KEY_ELDERLY, elderly);
        values.put(KEY_ORPHAN, orphan);
        values.put(KEY_DISABLED, disabled);

        // insert row
        long t_id = db.insert(TABLE_ENTRY, null, values);

        return t_id != -1;
    }

    // add issued from server
    public boolean addIssuedFromServer(int id, int no_of_males, int no_of_females, int entry, int season, int data_sync, int program) {
        // get writeable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Stores the server's id, unlike entryIssueToIssue; the UNIQUE entry column rejects a
        // second issue for the same entry value.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_ISSUE_MALES, no_of_males);
        values.put(KEY_ISSUE_FEMALES, no_of_females);
        values.put(KEY_ISSUE_ENTRY, entry);
        values.put(KEY_DATA_SYNC, data_sync);
        values.put(KEY_ISSUE_SEASON, season);
        values.put(KEY_PROGRAM_ID, program);

        // insert row
        long t_id = db.insert(TABLE_ISSUE, null, values);

        return t_id != -1;
    }

    // add distribution from server
    public boolean addDistributionFromServer(int id, String receivedBy, String receivedDate, int quantityInvoiced, int quantityReturned, int quantityDelivered, int totalInvoiceItem, int villageId) {
        // get writeable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // totalInvoiceItem comes before villageId in the parameters, the reverse of their column
        // order in the schema; the keys, not the position, decide where each value lands.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_RECEIVED_BY, receivedBy);
        values.put(KEY_RECEIVED_DATE, receivedDate);
        values.put(KEY_QUANTITY_INVOICED, quantityInvoiced);
        values.put(KEY_QUANTITY_RETURNED, quantityReturned);
        values.put(KEY_QUANTITY_DELIVERED, quantityDelivered);
        values.put(KEY_VILLAGE_ID, villageId);
        values.put(KEY_TOTAL_INVOICE_ITEM, totalInvoiceItem);

        // insert row
        long t_id = db.insert(TABLE_DISTRIBUTION, null, values);

        return t_id != -1;
    }

    /**
     * Returns a Cursor over every distribution row rather than a number. A count comes from the
     * caller's getCount, and the caller must close the cursor.
     */
    public Cursor countDistributionData() {
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_DISTRIBUTION;
        Log.e(LOG, selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * get sync unsynchronized records count
     **/
    public int countUnSyncedEntries() {
        // Counts entries with data_sync 0 in any flag state, so it includes the 'saved' rows that
        // countUnSyncedReviewedFromLocalServer leaves out.
        String countQuery = "SELECT  * FROM " + TABLE_ENTRY +  " WHERE " + KEY_DATA_SYNC + "=0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        Log.e(LOG, countQuery);
        Log.e(LOG, String.valueOf(cnt));
        // return count
        return cnt;
    }

    /**
     * get sync unsynchronized records count
     **/
    public int countUnSyncedIssuedEntries() {
        // Identical query to countUnSyncedIssuedFromLocalServer.
        String countQuery = "SELECT  * FROM " + TABLE_ISSUE +  " WHERE " + KEY_DATA_SYNC + "=0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        Log.e(LOG, countQuery);
        Log.e(LOG, String.valueOf(cnt));
        // return count
        return cnt;
    }

    /**
     * With countUnSyncedEntriesWithIDFromLocalServer this splits the unsynced entries by id. Since
     * every insert here stores an int id, the two counts add up to countUnSyncedEntries, for
     * example 7 without and 3 with an id for a total of 10.
     */
    public int countUnSyncedEntriesWithoutIDFromLocalServer(){
        String countQuery = "SELECT  * FROM " + TABLE_ENTRY +
                " WHERE " + KEY_DATA_SYNC + "=0" + " AND " + KEY_ID + "=0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        Log.e(LOG, countQuery);
        Log.e(LOG, String.valueOf(cnt));
        // return count
        return cnt;
    }

    /**
     * Lists the columns explicitly and leaves out data_sync, so getColumnIndex for data_sync on
     * this cursor gives -1. Returns up to 20 of the newest rows by table_id that have id 0. Those
     * rows keep coming back until updateEntryIdAfterSync gives them another id or
     * updateEntryAfterSync changes data_sync.
     */
    public Cursor readUnSyncedEntriesWithoutIDFromLocalToServer(){
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT " + KEY_ID + ", " +
                KEY_USER_ID + ", " +
                KEY_STATION + ", " +
                KEY_HOUSE_HOLD_NUMBER + ", " +
                KEY_HOUSE_HOLD_NAME + ", " +
                KEY_HOUSE_HOLD_MOB_NUMBER + ", " +
                KEY_TOTAL_MALE + ", " +
                KEY_TOTAL_FEMALE + ", " +
                KEY_VEO_NAME + ", " +
                KEY_VEO_ID + ", " +
                KEY_TABLE_ID + ", " +
                KEY_DATA_FLAG + ", " +
                KEY_PROGRAM_ID + ", " +
                KEY_SEASON_ID + ", " +
                KEY_SPECIAL_GROUPS + ", " +
                KEY_ELDERLY + ", " +
                KEY_ORPHAN + "," +
                KEY_DISABLED +
                " FROM " + TABLE_ENTRY + " WHERE " +
                KEY_DATA_SYNC + "=0" + " AND " +
                KEY_ID + "=0 " + " ORDER BY " +
                KEY_TABLE_ID + " DESC LIMIT 20";

        Log.e(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * Counts the unsynced rows that already carry a nonzero id, the same set that
     * readUnSyncedEntriesWithIDFromLocalToServer reads.
     */
    public int countUnSyncedEntriesWithIDFromLocalServer(){
        String countQuery = "SELECT  * FROM " + TABLE_ENTRY +
                " WHERE " + KEY_DATA_SYNC + "=0" + " AND " + KEY_ID + "!=0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        Log.e(LOG, countQuery);
        Log.e(LOG, String.valueOf(cnt));
        // return count
        return cnt;
    }

    /**
     * Same column list and batch size as the without-ID read, but for rows with a nonzero id. Only
     * a data_sync change, as updateEntryAfterSync makes, moves a row out of this set.
     */
    public Cursor readUnSyncedEntriesWithIDFromLocalToServer(){
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT " + KEY_ID + ", " +
                KEY_USER_ID + ", " +
                KEY_STATION + ", " +
                KEY_HOUSE_HOLD_NUMBER + ", " +
                KEY_HOUSE_HOLD_NAME + ", " +
                KEY_HOUSE_HOLD_MOB_NUMBER + ", " +
                KEY_TOTAL_MALE + ", " +
                KEY_TOTAL_FEMALE + ", " +
                KEY_VEO_NAME + ", " +
                KEY_VEO_ID + ", " +
                KEY_TABLE_ID + ", " +
                KEY_DATA_FLAG + ", " +
                KEY_PROGRAM_ID + ", " +
                KEY_SEASON_ID + ", " +
                KEY_SPECIAL_GROUPS + ", " +
                KEY_ELDERLY + ", " +
                KEY_ORPHAN + "," +
                KEY_DISABLED +
                " FROM " + TABLE_ENTRY + " WHERE " +
                KEY_DATA_SYNC + "=0" + " AND " +
                KEY_ID + "!=0" + " ORDER BY " +
                KEY_TABLE_ID + " DESC LIMIT 20";

        Log.e(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * updating entry sync
     */
    public boolean updateEntryAfterSync(int table_id, int data_sync) {
        // Matches by table_id, so callers pass the local key taken from the read cursor's table_id
        // column, not the server id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATA_SYNC, data_sync);

        // updating row
        int i = db.update(TABLE_ENTRY, values, KEY_TABLE_ID + "=?",
                new String[]{String.valueOf(table_id)});
        return i > 0;
    }

    /**
     * keeping the id the server gave an entry it created
     */
    public boolean updateEntryIdAfterSync(int table_id, int id) {
        // After this update, an entry still at data_sync 0 leaves the id-0 batch and appears in
        // the with-ID count and read. Returns false if no row has that table_id.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        return this.getWritableDatabase().update(TABLE_ENTRY, values, KEY_TABLE_ID + "=?",
                new String[]{String.valueOf(table_id)}) > 0;
    }

    /**
     * updating issue sync
     */
    public boolean updateIssueAfterSync(int table_id, int data_sync) {
        // Issue rows are matched by their own table_id, not by the entry they point to.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATA_SYNC, data_sync);

        // updating row
        int i = db.update(TABLE_ISSUE, values, KEY_TABLE_ID + "=?",
                new String[]{String.valueOf(table_id)});
        return i > 0;
    }

    /**
     * Returns a cursor over the station with this id, zero or one row since id is the primary key;
     * the caller reads station_name and closes it.
     */
    public Cursor getStationName(int id){
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_STATION + " WHERE " + KEY_ID + "=" +id;

        Log.e(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * Only first_name and last_name are set on each VeoUsers. The list is empty when no row has
     * that id, and it can hold several since veo_users.id is not unique.
     */
    public List<VeoUsers> getDataClerkNameById(int id){
        List<VeoUsers> _veouser = new ArrayList<VeoUsers>();

        // select query
        SQLiteDatabase db = this.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String table = TABLE_VEO_USERS;

        String[] columns = null; // this is equivalent to "select * from "
        String selection = KEY_ID + " = ? "; // this is where clause
        String[] selectionArg = {String.valueOf(id)}; // this is where arguments
        String groupBy = null;
        String having = null;
        String order = null;

        qb.setTables(table);

        Cursor cursor = qb.query(db, columns, selection,selectionArg,groupBy,having,order);

        if (cursor.moveToFirst()) {
            do {
                VeoUsers users = new VeoUsers();
                users.setFirst_name(cursor.getString(cursor.getColumnIndex(KEY_FIRST_NAME)));
                users.setLast_name(cursor.getString(cursor.getColumnIndex(KEY_LAST_NAME)));
                _veouser.add(users);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return _veouser;
    }

    /**
     * couponNo is wrapped in % on both sides, so it matches anywhere within house_hold_number:
     * "12" finds "A120" and "312". SQLite LIKE ignores ASCII case, and a % or _ in the input acts
     * as a wildcard. Only 'saved' and 'denied' rows qualify.
     */
    public List<Entry> getEntryByCoupon(String couponNo) {
        List<Entry> _entry = new ArrayList<Entry>();

        // select query
        SQLiteDatabase db = this.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String table = TABLE_ENTRY;

        String[] columns = null; // this is equivalent to "select * from "
        String selection = KEY_HOUSE_HOLD_NUMBER + " LIKE ?"
                + " AND (" + KEY_DATA_FLAG + "=" + "'" + "saved" + "'"
                + " OR " + KEY_DATA_FLAG + "=" + "'" + "denied" + "') "; // this is where clause
        String[] selectionArg = {"%" + couponNo + "%"}; // this is
                // where arguments
        String groupBy = null;
        String having = null;
        String order = null;

        qb.setTables(table);

        Cursor cursor = qb.query(db, columns, selection,selectionArg,groupBy,having,order);

        if (cursor.moveToFirst()) {
            do {
                Entry entry = new Entry();
                entry.setTable_id(cursor.getInt(cursor.getColumnIndex(KEY_TABLE_ID)));
                entry.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                entry.setHouse_hold_name(cursor.getString(cursor.getColumnIndex(KEY_HOUSE_HOLD_NAME)));
                entry.setHouse_hold_number(cursor.getString(cursor.getColumnIndex(KEY_HOUSE_HOLD_NUMBER)));
                entry.setHouse_hold_mob_number(cursor.getString(cursor.getColumnIndex(KEY_HOUSE_HOLD_MOB_NUMBER)));
                entry.setVeo_or_meo_name(cursor.getString(cursor.getColumnIndex(KEY_VEO_NAME)));
                entry.setData_flag(cursor.getString(cursor.getColumnIndex(KEY_DATA_FLAG)));
                // data_sync is read as a string to suit the Entry setter, so a stored integer 0
                // comes back as "0".
                entry.setData_sync(cursor.getString(cursor.getColumnIndex(KEY_DATA_SYNC)));
                entry.setTotal_number_of_male(cursor.getInt(cursor.getColumnIndex(KEY_TOTAL_MALE)));
                entry.setTotal_number_of_female(cursor.getInt(cursor.getColumnIndex(KEY_TOTAL_FEMALE)));
                entry.setTotal_number_of_female(cursor.getInt(cursor.getColumnIndex(KEY_TOTAL_FEMALE)));
                entry.setStation(cursor.getInt(cursor.getColumnIndex(KEY_STATION)));
                entry.setUser(cursor.getInt(cursor.getColumnIndex(KEY_USER_ID)));
                entry.setVeo_id(cursor.getInt(cursor.getColumnIndex(KEY_VEO_ID)));
                // This is the only coupon search that also copies season and program into the
                // Entry.
                entry.setSeason(cursor.getInt(cursor.getColumnIndex(KEY_SEASON_ID)));
                entry.setProgram(cursor.getInt(cursor.getColumnIndex(KEY_PROGRAM_ID)));
                entry.setSpecial_groups(cursor.getInt(cursor.getColumnIndex(KEY_SPECIAL_GROUPS)));
                entry.setElderly(cursor.getInt(cursor.getColumnIndex(KEY_ELDERLY)));
                entry.setOrphan(cursor.getInt(cursor.getColumnIndex(KEY_ORPHAN)));
                entry.setDisabled(cursor.getInt(cursor.getColumnIndex(KEY_DISABLED)));

                _entry.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return _entry;
    }

    /**
     * Matches the text against either the household number or the mobile number, each with
     * surrounding %, and only among 'reviewed' rows; the same string fills both placeholders.
     * Season and program are not copied into the Entry.
     */
    public List<Entry> getIssueEntryByCoupon(String couponNo) {
        List<Entry> _entry = new ArrayList<Entry>();

        // select query
        SQLiteDatabase db = this.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String table = TABLE_ENTRY;

        String[] columns = null; // this is equivalent to "select * from "
        String selection = "(" + KEY_HOUSE_HOLD_NUMBER + " LIKE ?"
                + " OR " + KEY_HOUSE_HOLD_MOB_NUMBER + " LIKE ?)"
                + " AND (" + KEY_DATA_FLAG + "=" + "'" + "reviewed" + "'"
                + ")"; // this is where clause
        String[] selectionArg = {"%" + couponNo + "%", "%" + couponNo + "%"}; // this is
        // where arguments
        String groupBy = null;
        String having = null;
        String order = null;

        qb.setTables(table);

        Cursor cursor = qb.query(db, columns, selection,selectionArg,groupBy,having,order);

        if (cursor.moveToFirst()) {
            do {
                Entry entry = new Entry();
                entry.setTable_id(cursor.getInt(cursor.getColumnIndex(KEY_TABLE_ID)));
                entry.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                entry.setHouse_hold_name(cursor.getString(cursor.getColumnIndex(KEY_HOUSE_HOLD_NAME)));
                entry.setHouse_hold_number(cursor.getString(cursor.getColumnIndex(KEY_HOUSE_HOLD_NUMBER)));
                entry.setHouse_hold_mob_number(cursor.getString(cursor.getColumnIndex(KEY_HOUSE_HOLD_MOB_NUMBER)));
                entry.setVeo_or_meo_name(cursor.getString(cursor.getColumnIndex(KEY_VEO_NAME)));
                entry.setData_flag(cursor.getString(cursor.getColumnIndex(KEY_DATA_FLAG)));
                entry.setData_sync(cursor.getString(cursor.getColumnIndex(KEY_DATA_SYNC)));
                entry.setTotal_number_of_male(cursor.getInt(cursor.getColumnIndex(KEY_TOTAL_MALE)));
                entry.setTotal_number_of_female(cursor.getInt(cursor.getColumnIndex(KEY_TOTAL_FEMALE)));
                entry.setTotal_number_of_female(cursor.getInt(cursor.getColumnIndex(KEY_TOTAL_FEMALE)));
                entry.setStation(cursor.getInt(cursor.getColumnIndex(KEY_STATION)));
                entry.setUser(cursor.getInt(cursor.getColumnIndex(KEY_USER_ID)));
                entry.setVeo_id(cursor.getInt(cursor.getColumnIndex(KEY_VEO_ID)));
                entry.setSpecial_groups(cursor.getInt(cursor.getColumnIndex(KEY_SPECIAL_GROUPS)));
                entry.setElderly(cursor.getInt(cursor.getColumnIndex(KEY_ELDERLY)));
                entry.setOrphan(cursor.getInt(cursor.getColumnIndex(KEY_ORPHAN)));
                entry.setDisabled(cursor.getInt(cursor.getColumnIndex(KEY_DISABLED)));

                _entry.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return _entry;
    }

    /**
     * Only 'saved' rows, searched by household number alone. Like getIssueEntryByCoupon, it does
     * not copy season and program.
     */
    public List<Entry> getReviewEntryByCoupon(String couponNo) {
        List<Entry> _entry = new ArrayList<Entry>();

        // select query
        SQLiteDatabase db = this.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String table = TABLE_ENTRY;

        String[] columns = null; // this is equivalent to "select * from "
        String selection = KEY_HOUSE_HOLD_NUMBER + " LIKE ?"
                + " AND " + KEY_DATA_FLAG + "=" + "'" + "saved" + "'"; // this is where clause
        String[] selectionArg = {"%" + couponNo + "%"}; // this is
        // where arguments
        String groupBy = null;
        String having = null;
        String order = null;

        qb.setTables(table);

        Cursor cursor = qb.query(db, columns, selection,selectionArg,groupBy,having,order);

        if (cursor.moveToFirst()) {
            do {
                Entry entry = new Entry();
                entry.setTable_id(cursor.getInt(cursor.getColumnIndex(KEY_TABLE_ID)));
                entry.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                entry.setHouse_hold_name(cursor.getString(cursor.getColumnIndex(KEY_HOUSE_HOLD_NAME)));
                entry.setHouse_hold_number(cursor.getString(cursor.getColumnIndex(KEY_HOUSE_HOLD_NUMBER)));
                entry.setHouse_hold_mob_number(cursor.getString(cursor.getColumnIndex(KEY_HOUSE_HOLD_MOB_NUMBER)));
                entry.setVeo_or_meo_name(cursor.getString(cursor.getColumnIndex(KEY_VEO_NAME)));
                entry.setData_flag(cursor.getString(cursor.getColumnIndex(KEY_DATA_FLAG)));
                entry.setData_sync(cursor.getString(cursor.getColumnIndex(KEY_DATA_SYNC)));
                entry.setTotal_number_of_male(cursor.getInt(cursor.getColumnIndex(KEY_TOTAL_MALE)));
                entry.setTotal_number_of_female(cursor.getInt(cursor.getColumnIndex(KEY_TOTAL_FEMALE)));
                entry.setTotal_number_of_female(cursor.getInt(cursor.getColumnIndex(KEY_TOTAL_FEMALE)));
                entry.setStation(cursor.getInt(cursor.getColumnIndex(KEY_STATION)));
                entry.setUser(cursor.getInt(cursor.getColumnIndex(KEY_USER_ID)));
                entry.setVeo_id(cursor.getInt(cursor.getColumnIndex(KEY_VEO_ID)));
                entry.setSpecial_groups(cursor.getInt(cursor.getColumnIndex(KEY_SPECIAL_GROUPS)));
                entry.setElderly(cursor.getInt(cursor.getColumnIndex(KEY_ELDERLY)));
                entry.setOrphan(cursor.getInt(cursor.getColumnIndex(KEY_ORPHAN)));
                entry.setDisabled(cursor.getInt(cursor.getColumnIndex(KEY_DISABLED)));

                _entry.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return _entry;
    }

    // add village issue settings from server
    public boolean addVillageSettingsFromServer(int village, String date_from, String date_to) {
        // get writeable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // village is put as text into an INTEGER column and stored as a number through column
        // affinity; the dates are kept exactly as the strings passed in, with no parsing.
        ContentValues values = new ContentValues();
        values.put(KEY_VILLAGE, String.valueOf(village));
        values.put(KEY_DATE_FROM, date_from);
        values.put(KEY_DATE_TO, date_to);

        // insert row
        long t_id = db.insert(TABLE_VILLAGE_ISSUE_SETTING, null, values);

        return t_id != -1;
    }

    // add village registration settings from server
    public boolean addVillageRegistrationSettingsFromServer(int village, String date_from, String date_to) {
        // get writeable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Writes through KEY_VILLAGE, which equals KEY_REG_VILLAGE; the UNIQUE village column
        // rejects a second row for the same village.
        ContentValues values = new ContentValues();
        values.put(KEY_VILLAGE, String.valueOf(village));
        values.put(KEY_REG_DATE_FROM, date_from);
        values.put(KEY_REG_DATE_TO, date_to);

        // insert row
        long t_id = db.insert(TABLE_VILLAGE_REGISTRATION_SETTING, null, values);

        return t_id != -1;
    }

    /**
     * The whole issue-setting table, unordered; the caller closes the cursor.
     */
    public Cursor getVillageSettings(){
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_VILLAGE_ISSUE_SETTING;

        Log.e(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * The whole registration-setting table, unordered; the caller closes the cursor.
     */
    public Cursor getVillageRegistrationSettings(){
        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_VILLAGE_REGISTRATION_SETTING;

        Log.e(LOG, selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    /**
     * CONFLICT_REPLACE deletes any program row with the same id and inserts a fresh one, so the
     * row gets a new table_id. For example, program id 3 stored at table_id 1, as the only program
     * row ever inserted, comes back at table_id 2 after a re-download. -1 is still returned on
     * other failures, such as a null program_name.
     */
    public boolean addProgramsFromServer(Program entry) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, entry.getId());
        values.put(KEY_PROGRAM_NAME, entry.getProgram_name());
        values.put(KEY_PROGRAM_CODE, entry.getProgram_code());

        // insert row
        long t_id = db.insertWithOnConflict(TABLE_PROGRAM, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return t_id != -1;
    }

    /**
     * Seasons of one program, highest id first; program_id is an int joined directly into the SQL.
     * As in getAllStations, the finally block closes the database, and an exception returns the
     * seasons gathered so far.
     */
    public ArrayList<Season> getAllSeasonByProgramID(int program_id)
    {
        ArrayList<Season> allSeasons = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_SEASON + " WHERE " + KEY_PROGRAM_ID + "=" + program_id +
                    " ORDER BY " + KEY_ID + " DESC";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                    String season_name = cursor.getString(cursor.getColumnIndex(KEY_SEASON_NAME));
                    allSeasons.add(new Season(id,season_name));
                }
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return allSeasons;
    }

    /**
     * season.id is UNIQUE, so as with programs CONFLICT_REPLACE refreshes a season in place and
     * repeated downloads keep one row per season.
     */
    public boolean addSeasonFromServer(Season entry) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, entry.getId());
        values.put(KEY_SEASON_NAME, entry.getSeason_name());
        // KEY_PROGRAM equals KEY_PROGRAM_ID, so this is the column getAllSeasonByProgramID filters
        // on.
        values.put(KEY_PROGRAM, entry.getProgram());

        // insert row
        long t_id = db.insertWithOnConflict(TABLE_SEASON, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return t_id != -1;
    }
}
