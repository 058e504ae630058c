/*
 * Holds the household fields that can change on an entry: name, mobile number, male and female
 * totals, data_flag and the four group counts. These match the fields set by ServerEntry's
 * eleven-argument constructor minus season and program. There is no id, user, station or household
 * number, so an instance carries no reference to which entry it describes.
 */
package tz.go.moh.mrcapp.models.servermodels;

public class ServerEntryUpdate {

    String house_hold_name;
    String house_hold_mob_number;
    int total_number_of_male;
    int total_number_of_female;
    /**
     * Free-form String; no allowed values are checked here.
     */
    String data_flag;
    int special_groups;
    int elderly;
    int orphan;
    int disabled;

    /**
     * Leaves the counts at 0 and the Strings null. Because 0 is also a valid count, an unset field
     * cannot be told apart from an explicit zero.
     */
    public ServerEntryUpdate() {
    }

    /**
     * Assigns the nine arguments in field order. The six int counts are adjacent, so a misordered
     * call still compiles.
     */
    public ServerEntryUpdate(String house_hold_name, String house_hold_mob_number, int total_number_of_male, int total_number_of_female, String data_flag, int special_groups, int elderly, int orphan, int disabled) {
        this.house_hold_name = house_hold_name;
        this.house_hold_mob_number = house_hold_mob_number;
        this.total_number_of_male = total_number_of_male;
        this.total_number_of_female = total_number_of_female;
        this.data_flag = data_flag;
        this.special_groups = special_groups;
        this.elderly = elderly;
        this.orphan = orphan;
        this.disabled = disabled;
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
}
