package tz.go.moh.mrcapp.models;

/**
 * The server's message about a password change.
 */
public class ChangePasswordResponse {

    /**
     * Gson fills this from "detail" in both success and error bodies.
     */
    String detail;

    public String getDetail() {
        return detail;
    }
}
