package tz.go.moh.mrcapp.models;

/**
 * Credentials sent to the login endpoint.
 */
public class Login {

    /**
     * Gson writes these field names as the JSON keys of the request body.
     */
    String username, password;

    public Login(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
