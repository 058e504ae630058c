package tz.go.moh.mrcapp.models;

/**
 * One element of a program's list as the server sends it: the program id and one of its seasons.
 */
public class Programme {

    /**
     * The names match the server's JSON keys; season is a nested object.
     */
    int program;
    Season season;

    public int getProgram() {
        return program;
    }

    public Season getSeason() {
        return season;
    }
}
