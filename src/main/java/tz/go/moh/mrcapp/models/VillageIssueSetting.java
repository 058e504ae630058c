/*
 * Links a village id to an issue date range held as two Strings. The dates are stored unparsed, so
 * neither their format nor whether from comes before to is checked here.
 */
package tz.go.moh.mrcapp.models;

public class VillageIssueSetting {

    int village;
    /**
     * Both are null after the no-arg constructor until set.
     */
    String issue_date_from, issue_date_to;

    public VillageIssueSetting() {}

    public VillageIssueSetting(int village, String issue_date_from, String issue_date_to) {
        this.village = village;
        this.issue_date_from = issue_date_from;
        this.issue_date_to = issue_date_to;
    }

    public int getVillage() {
        return village;
    }

    public void setVillage(int village) {
        this.village = village;
    }

    public String getIssue_date_from() {
        return issue_date_from;
    }

    public void setIssue_date_from(String issue_date_from) {
        this.issue_date_from = issue_date_from;
    }

    public String getIssue_date_to() {
        return issue_date_to;
    }

    public void setIssue_date_to(String issue_date_to) {
        this.issue_date_to = issue_date_to;
    }
}
