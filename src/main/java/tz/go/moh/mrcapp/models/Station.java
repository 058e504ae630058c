package tz.go.moh.mrcapp.models;

/**
 * A distribution station; toString gives the name, so a spinner of stations shows names.
 */
public class Station {

    int id;
    String station_name;

    public Station(int id, String station_name) {
        this.id = id;
        this.station_name = station_name;
    }

    public int getId() {
        return id;
    }

    public String getStation_name() {
        return station_name;
    }

    /**
     * AddEntryFragment's spinner shows toString, so changing this changes the station labels.
     */
    @Override
    public String toString() {
        return station_name;
    }
}
