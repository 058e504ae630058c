/*
 * Holds the signed-in user's id, names, email and role flags in fields set once by the constructor
 * and read through getters; there are no setters. Field names double as the JSON keys when Gson
 * reads it. AddEntryFragment stores pk as an entry's user and role_for as the entry's VEO/MEO id.
 */
package tz.go.moh.mrcapp.models;

/**
 * The signed-in user as the server describes it. role_for is the id of the VEO/MEO a data clerk
 * works for.
 */
public class UserDto {

    int pk;
    String username, email, first_name, last_name;
    boolean is_admin, is_data_clerk, is_veo_or_meo;
    int role_for;

    public UserDto(int pk, String username, String email, String first_name, String last_name,
                   boolean is_admin, boolean is_data_clerk, boolean is_veo_or_meo, int role_for) {
        this.pk = pk;
        this.username = username;
        this.email = email;
        this.first_name = first_name;
        this.last_name = last_name;
        this.is_admin = is_admin;
        this.is_data_clerk = is_data_clerk;
        this.is_veo_or_meo = is_veo_or_meo;
        this.role_for = role_for;
    }

    public int getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public boolean getIs_admin() {
        return is_admin;
    }

    public boolean getIs_data_clerk() {
        return is_data_clerk;
    }

    public boolean getIs_veo_or_meo() {
        return is_veo_or_meo;
    }

    public int getRole_for() {
        return role_for;
    }
}
