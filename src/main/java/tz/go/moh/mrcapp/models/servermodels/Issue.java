/*
 * Carries the issue counts for one entry: males, females, the entry reference, season and program.
 * It has the same counts as IssueEntry but no id or table_id, so it describes an issue without any
 * local identity.
 */
package tz.go.moh.mrcapp.models.servermodels;

public class Issue {

    int no_of_males, no_of_females;
    int entry;
    int season;
    int program;

    public Issue() {}

    /**
     * Stores each argument as given; none is checked against the others.
     */
    public Issue(int no_of_males, int no_of_females, int entry, int season, int program) {
        this.no_of_males = no_of_males;
        this.no_of_females = no_of_females;
        this.entry = entry;
        this.season = season;
        this.program = program;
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
