/*
 * Keeps the app's session and settings in one private SharedPreferences file, one key per value.
 * Each getter reads the file again through prefs() and returns a fixed default when its key is
 * absent. Each setter writes through apply(), so a later read in the same process sees the value
 * at once while the disk write finishes in the background. saveUser writes the signed-in user's
 * fields together, getUser reads them back, and cleanData ends a session but keeps the server
 * address.
 */
package tz.go.moh.mrcapp.storages;

import android.content.Context;
import android.content.SharedPreferences;

import tz.go.moh.mrcapp.models.LoginResponse;
import tz.go.moh.mrcapp.models.UserDto;

/**
 * The app's stored session and settings: server IP and port, token, signed-in user and roles,
 * program, season and the VEO/MEO name. Fragments and adapters call getInstance with a null
 * context from field initialisers, so a null context returns the instance that a real context
 * created last.
 */
public class SharedPrefManager {

    /**
     * Name of the preferences file; changing it makes every earlier saved value unreadable, and
     * each getter then falls back to its default.
     */
    private static final String SHARED_PREF_NAME = "mrc_shared_pref";

    /**
     * Keys inside the file; renaming one leaves the old value under the old key, so the getter
     * returns its default instead.
     */
    private static final String KEY_IP = "ip_address";
    private static final String KEY_PORT = "port_number";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PROGRAM = "program";
    private static final String KEY_SEASON = "season";
    private static final String KEY_VEO = "veo_or_meo_name";
    private static final String KEY_PK = "pk";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_IS_ADMIN = "is_admin";
    private static final String KEY_IS_DATA_CLERK = "is_data_clerk";
    private static final String KEY_IS_VEO_OR_MEO = "is_veo_or_meo";
    private static final String KEY_ROLE_FOR = "role_for";

    /**
     * Replaced by getInstance whenever a non-null context brings a different application context.
     */
    private static SharedPrefManager mInstance;
    /**
     * Always an application context, because the only call to the private constructor passes
     * context.getApplicationContext(); so the instance never holds an Activity.
     */
    private final Context mCtx;

    private SharedPrefManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    /**
     * synchronized so two threads cannot both see no instance and each build one. The instance is
     * rebuilt when the application object changes, such as a fresh one per Robolectric test. A
     * null context before any real context arrives returns null.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (context != null && (mInstance == null || mInstance.mCtx != context.getApplicationContext())) {
            mInstance = new SharedPrefManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Looked up on every call rather than cached; Android hands back the same SharedPreferences
     * object for the same name within a process.
     */
    private SharedPreferences prefs() {
        return mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveIP(String ipAddress) {
        prefs().edit().putString(KEY_IP, ipAddress).apply();
    }

    public String getIPAddress() {
        // Empty string until saveIP has run.
        return prefs().getString(KEY_IP, "");
    }

    public void savePortNumber(Integer portNumber) {
        // putInt takes an int, so a null Integer throws NullPointerException when it is unboxed.
        prefs().edit().putInt(KEY_PORT, portNumber).apply();
    }

    public Integer getPortNumber() {
        // Port 80 until savePortNumber has run.
        return prefs().getInt(KEY_PORT, 80);
    }

    public void saveToken(LoginResponse token) {
        // Only the key string is stored; a null token throws here.
        prefs().edit().putString(KEY_TOKEN, token.getKey()).apply();
    }

    public LoginResponse getToken() {
        // Always returns a LoginResponse object, even with no token saved; it then wraps null, so
        // callers test isLoggedIn rather than this result.
        return new LoginResponse(prefs().getString(KEY_TOKEN, null));
    }

    public void saveProgram(int program) {
        prefs().edit().putInt(KEY_PROGRAM, program).apply();
    }

    public int getProgram() {
        // 0 when no program has been saved; the same holds for season.
        return prefs().getInt(KEY_PROGRAM, 0);
    }

    public void saveSeason(int season) {
        prefs().edit().putInt(KEY_SEASON, season).apply();
    }

    public int getSeason() {
        return prefs().getInt(KEY_SEASON, 0);
    }

    public void saveVeo(String veo) {
        prefs().edit().putString(KEY_VEO, veo).apply();
    }

    public String getVeo() {
        return prefs().getString(KEY_VEO, "");
    }

    /**
     * All nine values go into one editor and one apply(), so readers never see a mix of two users'
     * fields.
     */
    public void saveUser(int pk, String username, String email, String first_name, String last_name,
                         boolean is_admin, boolean is_data_clerk, boolean is_veo_or_meo, int role_for) {
        prefs().edit()
                .putInt(KEY_PK, pk)
                .putString(KEY_USERNAME, username)
                .putString(KEY_EMAIL, email)
                .putString(KEY_FIRST_NAME, first_name)
                .putString(KEY_LAST_NAME, last_name)
                .putBoolean(KEY_IS_ADMIN, is_admin)
                .putBoolean(KEY_IS_DATA_CLERK, is_data_clerk)
                .putBoolean(KEY_IS_VEO_OR_MEO, is_veo_or_meo)
                .putInt(KEY_ROLE_FOR, role_for)
                .apply();
    }

    public UserDto getUser() {
        SharedPreferences p = prefs();
        // With nothing saved, this gives pk 0, null username, email and names, false for every
        // role, and role_for 0.
        return new UserDto(p.getInt(KEY_PK, 0), p.getString(KEY_USERNAME, null),
                p.getString(KEY_EMAIL, null), p.getString(KEY_FIRST_NAME, null),
                p.getString(KEY_LAST_NAME, null), p.getBoolean(KEY_IS_ADMIN, false),
                p.getBoolean(KEY_IS_DATA_CLERK, false), p.getBoolean(KEY_IS_VEO_OR_MEO, false),
                p.getInt(KEY_ROLE_FOR, 0));
    }

    public boolean isLoggedIn() {
        // True from saveToken until cleanData clears the file.
        return prefs().getString(KEY_TOKEN, null) != null;
    }

    public boolean isDataClerk() {
        return prefs().getBoolean(KEY_IS_DATA_CLERK, false);
    }

    public boolean isVEOorMeo() {
        return prefs().getBoolean(KEY_IS_VEO_OR_MEO, false);
    }

    /**
     * Ends the session: token, user, roles, program, season and VEO/MEO name are removed. The
     * server IP and port stay, so the next login goes to the server the user set.
     */
    public void cleanData() {
        // Read before clearing, because the editor's clear() would drop them. With port 8080
        // saved, the port is still 8080 afterwards; if none was ever saved, the default 80 is read
        // and then written back as a real value.
        String ip = getIPAddress();
        int port = getPortNumber();
        // clear() takes effect before the puts in the same editor, so the two restored values
        // survive the commit.
        prefs().edit().clear().putString(KEY_IP, ip).putInt(KEY_PORT, port).apply();
    }
}
