/*
 * Holds a user's id, role_for number, first and last name and an is_data_clerk flag in
 * package-private fields, with plain getters and setters and no validation.
 */
package tz.go.moh.mrcapp.models;

public class VeoUsers {

    int id, role_for;

    String first_name, last_name;

    /**
     * Defaults to false from the no-arg constructor. Its getter is named isIs_data_clerk because
     * the is-prefix used for boolean getters is added to a field name that already starts with is.
     */
    boolean is_data_clerk;

    public VeoUsers() {}

    public VeoUsers(int id, int role_for, String first_name, String last_name, boolean is_data_clerk) {
        this.id = id;
        this.role_for = role_for;
        this.first_name = first_name;
        this.last_name = last_name;
        this.is_data_clerk = is_data_clerk;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRole_for() {
        return role_for;
    }

    public void setRole_for(int role_for) {
        this.role_for = role_for;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public boolean isIs_data_clerk() {
        return is_data_clerk;
    }

    public void setIs_data_clerk(boolean is_data_clerk) {
        this.is_data_clerk = is_data_clerk;
    }
}
