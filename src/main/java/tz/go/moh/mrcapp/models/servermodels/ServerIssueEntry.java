/*
 * Holds issue counts like Issue, plus an id and a total_nets value. The five-argument constructor
 * leaves id and total_nets at 0, while the seven-argument one sets both. total_nets is never
 * derived from the male and female counts here, so callers must supply it.
 */
package tz.go.moh.mrcapp.models.servermodels;

public class ServerIssueEntry {

    int id;
    int no_of_males, no_of_females;
    int entry;
    int season;
    int total_nets;
    int program;

    public ServerIssueEntry() {}

    public ServerIssueEntry(int no_of_males, int no_of_females, int entry, int season, int program) {
        this.no_of_males = no_of_males;
        this.no_of_females = no_of_females;
        this.entry = entry;
        this.season = season;
        this.program = program;
    }

    /**
     * total_nets sits between season and program, so the last three ints are season, total_nets
     * and program. For example, ServerIssueEntry(1, 2, 3, 4, 5, 6, 7) gives season 5, total_nets 6
     * and program 7.
     */
    public ServerIssueEntry(int id, int no_of_males, int no_of_females, int entry, int season, int total_nets, int program) {
        this.id = id;
        this.no_of_males = no_of_males;
        this.no_of_females = no_of_females;
        this.entry = entry;
        this.season = season;
        this.total_nets = total_nets;
        this.program = program;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getTotal_nets() {
        return total_nets;
    }

    public void setTotal_nets(int total_nets) {
        this.total_nets = total_nets;
    }

    public int getProgram() {
        return program;
    }

    public void setProgram(int program) {
        this.program = program;
    }
}
