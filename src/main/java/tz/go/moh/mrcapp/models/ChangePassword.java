package tz.go.moh.mrcapp.models;

/**
 * Body of the password change request: the old password and the new one typed twice.
 */
public class ChangePassword {

    /**
     * Gson writes these field names as the JSON keys, so renaming them changes the request body.
     */
    String old_password, new_password1, new_password2;

    public ChangePassword(String old_password, String new_password1, String new_password2) {
        this.old_password = old_password;
        this.new_password1 = new_password1;
        this.new_password2 = new_password2;
    }
}
