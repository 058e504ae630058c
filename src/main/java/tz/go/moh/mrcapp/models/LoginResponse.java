package tz.go.moh.mrcapp.models;

/**
 * The token the server hands back on login; a null key means no stored session.
 */
public class LoginResponse {

    /**
     * ProfileActivity sends this value after "Token " in the Authorization header.
     */
    String key;

    public LoginResponse(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
