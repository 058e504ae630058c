package tz.go.moh.mrcapp.models;

/**
 * A season of a program; toString gives the name, which is what the season spinner shows.
 */
public class Season {

    int id;
    int program;
    String season_name;

    /**
     * This constructor leaves program at 0.
     */
    public Season(int id, String season_name) {
        this.id = id;
        this.season_name = season_name;
    }

    public Season(int id, int program, String season_name) {
        this.id = id;
        this.program = program;
        this.season_name = season_name;
    }

    public int getId() {
        return id;
    }

    public int getProgram() {
        return program;
    }

    public String getSeason_name() {
        return season_name;
    }

    /**
     * ArrayAdapter shows toString, so this is the season's label in a spinner.
     */
    @Override
    public String toString() {
        return season_name;
    }
}
