/*
 * Carries one village's registration window from the server. DataClerkProcessor stores its
 * village, date_from and date_to in the local database unchanged.
 */
package tz.go.moh.mrcapp.models;

/**
 * A village's registration window; the dates are yyyy-MM-dd strings.
 */
public class VillageRegistrationSetting {

    int village;
    String date_from, date_to;

    public VillageRegistrationSetting(int village, String date_from, String date_to) {
        this.village = village;
        this.date_from = date_from;
        this.date_to = date_to;
    }

    public int getVillage() {
        return village;
    }

    public String getDate_from() {
        return date_from;
    }

    public String getDate_to() {
        return date_to;
    }
}
