/*
 * Holds one issue record: male and female counts tied to an int entry reference, plus season and
 * program numbers, with a table_id kept apart from id. All fields are package-private ints, and
 * the getters and setters pass them through unchanged.
 */
package tz.go.moh.mrcapp.models;

public class IssueEntry {

    int table_id;

    int id;
    int no_of_males, no_of_females;
    int entry, season, program;

    public IssueEntry() {}

    /**
     * Sets every field except table_id, which stays 0 until setTable_id is called; entry, season
     * and program are stored as given with no lookup.
     */
    public IssueEntry(int id, int no_of_males, int no_of_females, int entry, int season, int program) {
        this.id = id;
        this.no_of_males = no_of_males;
        this.no_of_females = no_of_females;
        this.entry = entry;
        this.season = season;
        this.program = program;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTable_id() {
        return table_id;
    }

    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    public int getNo_of_males() {
        return no_of_males;
    }

    public void setNo_of_males(int no_of_males) {
        this.no_of_males = no_of_males;
    }

    public int getNo_of_females() {
        return no_of_females;
    }

    public void setNo_of_females(int no_of_females) {
        this.no_of_females = no_of_females;
    }

    public int getEntry() {
        return entry;
    }

    public void setEntry(int entry) {
        this.entry = entry;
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
}
