/*
 * Holds one household record as a mutable bean: identifiers, household details, male and female
 * totals, the veo_or_meo name and id, sync and flag strings, program and season numbers, and four
 * group counts. Every field is package-private, so classes in this package can read and write the
 * fields directly as well as through the getters and setters. The getters and setters pass values
 * through with no checks. Nothing is derived here; for example, male plus female is never
 * computed, so callers must keep the counts consistent.
 */
package tz.go.moh.mrcapp.models;

public class Entry {

    /**
     * table_id is separate from id and the full constructor takes them as distinct arguments, so
     * callers must not swap them; the no-arg constructor leaves both at 0.
     */
    int table_id;

    /**
     * Plain int identifiers default to 0, so a zero cannot be told apart from a value that was
     * never filled in.
     */
    int id, user, station;
    String house_hold_number, house_hold_name, house_hold_mob_number;
    int total_number_of_male, total_number_of_female;
    String veo_or_meo_name;
    int veo_id;
    /**
     * Both are free-form strings with no allowed values checked here, and both start null from the
     * no-arg constructor.
     */
    String data_sync, data_flag;
    int program, season;
    /**
     * These four counts are stored independently of the male and female totals; nothing ties them
     * together or keeps them non-negative.
     */
    int special_groups, elderly, orphan, disabled;

    /**
     * Leaves every int at 0 and every String at null, for code that fills the object through
     * setters.
     */
    public Entry() {}

    /**
     * Assigns all nineteen arguments one to one in declaration order. Many int and String
     * parameters sit next to each other, so a misplaced argument of the same type still compiles,
     * and call sites must match this order exactly.
     */
    public Entry(int table_id, int id, int user, int station, String house_hold_number, String house_hold_name,
                 String house_hold_mob_number, int total_number_of_male, int total_number_of_female,
                 String veo_or_meo_name, int veo_id, String data_sync, String data_flag, int program,
                 int season, int special_groups, int elderly, int orphan, int disabled) {
        this.table_id = table_id;
        this.id = id;
        this.user = user;
        this.station = station;
        this.house_hold_number = house_hold_number;
        this.house_hold_name = house_hold_name;
        this.house_hold_mob_number = house_hold_mob_number;
        this.total_number_of_male = total_number_of_male;
        this.total_number_of_female = total_number_of_female;
        this.veo_or_meo_name = veo_or_meo_name;
        this.veo_id = veo_id;
        this.data_sync = data_sync;
        this.data_flag = data_flag;
        this.program = program;
        this.season = season;
        this.special_groups = special_groups;
        this.elderly = elderly;
        this.orphan = orphan;
        this.disabled = disabled;
    }


    public int getProgram() {
        return program;
    }

    public void setProgram(int program) {
        this.program = program;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getTable_id() {
        return table_id;
    }

    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getStation() {
        return station;
    }

    public void setStation(int station) {
        this.station = station;
    }

    public String getHouse_hold_number() {
        return house_hold_number;
    }

    public void setHouse_hold_number(String house_hold_number) {
        this.house_hold_number = house_hold_number;
    }

    public int getTotal_number_of_male() {
        return total_number_of_male;
    }

    public void setTotal_number_of_male(int total_number_of_male) {
        this.total_number_of_male = total_number_of_male;
    }

    public int getTotal_number_of_female() {
        return total_number_of_female;
    }

    public void setTotal_number_of_female(int total_number_of_female) {
        this.total_number_of_female = total_number_of_female;
    }

    public int getVeo_id() {
        return veo_id;
    }

    public void setVeo_id(int veo_id) {
        this.veo_id = veo_id;
    }

    public String getHouse_hold_name() {
        return house_hold_name;
    }

    public void setHouse_hold_name(String house_hold_name) {
        this.house_hold_name = house_hold_name;
    }

    public String getHouse_hold_mob_number() {
        return house_hold_mob_number;
    }

    public void setHouse_hold_mob_number(String house_hold_mob_number) {
        this.house_hold_mob_number = house_hold_mob_number;
    }

    public String getVeo_or_meo_name() {
        return veo_or_meo_name;
    }

    public void setVeo_or_meo_name(String veo_or_meo_name) {
        this.veo_or_meo_name = veo_or_meo_name;
    }

    public String getData_sync() {
        return data_sync;
    }

    public void setData_sync(String data_sync) {
        this.data_sync = data_sync;
    }

    public String getData_flag() {
        return data_flag;
    }

    public void setData_flag(String data_flag) {
        this.data_flag = data_flag;
    }

    public int getSpecial_groups() {
        return special_groups;
    }

    public void setSpecial_groups(int special_groups) {
        this.special_groups = special_groups;
    }

    public int getElderly() {
        return elderly;
    }

    public void setElderly(int elderly) {
        this.elderly = elderly;
    }

    public int getOrphan() {
        return orphan;
    }

    public void setOrphan(int orphan) {
        this.orphan = orphan;
    }

    public int getDisabled() {
        return disabled;
    }

    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    @Override
    public String toString() {
        // Builds a debug string of the identifiers, totals, program, season and string fields,
        // quoting each string. special_groups, elderly, orphan and disabled are not included, and
        // a null string prints as 'null' inside the quotes.
        return "Entry{" +
                "table_id=" + table_id +
                ", id=" + id +
                ", user=" + user +
                ", station=" + station +
                ", total_number_of_male=" + total_number_of_male +
                ", total_number_of_female=" + total_number_of_female +
                ", veo_id=" + veo_id +
                ", program=" + program +
                ", season=" + season +
                ", house_hold_name='" + house_hold_name + '\'' +
                ", house_hold_number='" + house_hold_number + '\'' +
                ", house_hold_mob_number='" + house_hold_mob_number + '\'' +
                ", veo_or_meo_name='" + veo_or_meo_name + '\'' +
                ", data_sync='" + data_sync + '\'' +
                ", data_flag='" + data_flag + '\'' +
                '}';
    }
}
