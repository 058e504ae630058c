/*
 * Holds household entry data under the same field names as Entry, but without table_id, id or
 * data_sync. The sixteen-argument constructor sets every field. The eleven-argument one leaves
 * user, station, house_hold_number, veo_or_meo_name and veo_id at 0 or null. Getters and setters
 * copy values with no checks.
 */
package tz.go.moh.mrcapp.models.servermodels;

public class ServerEntry {

    /**
     * Default to 0; only the full constructor or the setters set them.
     */
    int user, station;
    String house_hold_number, house_hold_name, house_hold_mob_number;
    int total_number_of_male, total_number_of_female;
    String veo_or_meo_name;
    /**
     * Free-form String; no allowed values are checked here.
     */
    String data_flag;
    /**
     * veo_id is grouped with season and program, so the full constructor takes it after data_flag
     * rather than right after veo_or_meo_name.
     */
    int veo_id, season, program;
    /**
     * These four counts are independent of the male and female totals; nothing ties them together.
     */
    int special_groups, elderly, orphan, disabled;

    /**
     * Leaves every int at 0 and every String null.
     */
    public ServerEntry() {}

    /**
     * Assigns all sixteen arguments in order. The tail order differs from Entry's constructor:
     * Entry takes veo_id before data_flag and program before season, while this one takes
     * data_flag, veo_id, season, program. Arguments therefore cannot be copied across
     * positionally.
     */
    public ServerEntry(int user, int station, String house_hold_number, String house_hold_name,
                       String house_hold_mob_number, int total_number_of_male, int total_number_of_female,
                       String veo_or_meo_name, String data_flag, int veo_id, int season, int program,
                       int special_groups, int elderly, int orphan, int disabled) {
        this.user = user;
        this.station = station;
        this.house_hold_number = house_hold_number;
        this.house_hold_name = house_hold_name;
        this.house_hold_mob_number = house_hold_mob_number;
        this.total_number_of_male = total_number_of_male;
        this.total_number_of_female = total_number_of_female;
        this.veo_or_meo_name = veo_or_meo_name;
        this.data_flag = data_flag;
        this.veo_id = veo_id;
        this.season = season;
        this.program = program;
        this.special_groups = special_groups;
        this.elderly = elderly;
        this.orphan = orphan;
        this.disabled = disabled;
    }

    /**
     * Sets only the name, mobile number, totals, flag, season, program and group counts. For
     * example, an object built this way reports getUser() and getVeo_id() as 0 and
     * getHouse_hold_number() as null until their setters are called.
     */
    public ServerEntry(String house_hold_name,
                       String house_hold_mob_number,
                       int total_number_of_male,
                       int total_number_of_female,
                       String data_flag,
                       int season,
                       int program,
                       int special_groups,
                       int elderly,
                       int orphan,
                       int disabled) {
        this.house_hold_name = house_hold_name;
        this.house_hold_mob_number = house_hold_mob_number;
        this.total_number_of_male = total_number_of_male;
        this.total_number_of_female = total_number_of_female;
        this.data_flag = data_flag;
        this.season = season;
        this.program = program;
        this.special_groups = special_groups;
        this.elderly = elderly;
        this.orphan = orphan;
        this.disabled = disabled;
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

    public String getVeo_or_meo_name() {
        return veo_or_meo_name;
    }

    public void setVeo_or_meo_name(String veo_or_meo_name) {
        this.veo_or_meo_name = veo_or_meo_name;
    }

    public String getData_flag() {
        return data_flag;
    }

    public void setData_flag(String data_flag) {
        this.data_flag = data_flag;
    }

    public int getVeo_id() {
        return veo_id;
    }

    public void setVeo_id(int veo_id) {
        this.veo_id = veo_id;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getProgram() {
        return program;
    }

    public void setProgram(int program) {
        this.program = program;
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
}
