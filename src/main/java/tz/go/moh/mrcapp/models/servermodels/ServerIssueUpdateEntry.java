/*
 * Wraps a single data_flag String, null after the no-arg constructor, with a plain getter and
 * setter.
 */
package tz.go.moh.mrcapp.models.servermodels;

public class ServerIssueUpdateEntry {

    String data_flag;

    public ServerIssueUpdateEntry() {
    }

    public ServerIssueUpdateEntry(String data_flag) {
        this.data_flag = data_flag;
    }

    public String getData_flag() {
        return data_flag;
    }

    public void setData_flag(String data_flag) {
        this.data_flag = data_flag;
    }
}
