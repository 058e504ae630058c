/*
 * Runs the login screen: it loads program and season choices, lets the server host and port be
 * changed by long-pressing the logo, and signs in. Sign-in is a chain of asynchronous calls. The
 * credential request returns a token, which is stored with the chosen program and season. A
 * profile request with a "Token <key>" header then decides the role. Exactly one of data clerk or
 * VEO/MEO, with admin false, hands the header to the matching processor, and any other mix clears
 * the session and the database. On start, an existing session skips the form and opens its role's
 * screen.
 */
package tz.go.moh.mrcapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tz.go.moh.mrcapp.apis.ServerClient;
import tz.go.moh.mrcapp.models.Login;
import tz.go.moh.mrcapp.models.LoginResponse;
import tz.go.moh.mrcapp.models.UserDto;
import tz.go.moh.mrcapp.network.NetworkManager;
import tz.go.moh.mrcapp.processors.dataprocessors.LoadProgramsProcessor;
import tz.go.moh.mrcapp.processors.loginprocessors.DataClerkProcessor;
import tz.go.moh.mrcapp.processors.loginprocessors.VeoProcessor;
import tz.go.moh.mrcapp.storages.DatabaseManager;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class LoginActivity extends AppCompatActivity {

    private static final String LOG = "LoginHelper";

    Spinner programsSpinner;
    Spinner seasonSpinner;
    EditText userUsername;
    EditText userPassword;
    ImageView logo_imageView;
    RelativeLayout rootLayout;
    Button userSignIn;
    ProgressDialog progressDialog;
    DatabaseManager databaseManager;

    //helpers
    LoadProgramsProcessor loadProgramsProcessor;
    /**
     * Created only after the profile confirms a data-clerk-only role.
     */
    DataClerkProcessor dataClerkProcessor;
    VeoProcessor veoProcessor;

    /**
     * Receives "Token <key>" under "Authorization" on each successful login. The same map instance
     * reaches getUserInfo and the processors, so a second login overwrites the entry instead of
     * adding one.
     */
    private Map<String, String> publicTokenHeader = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the layout inflates with it.
        setTheme(R.style.AppTheme);

        CalligraphyConfig.initDefault(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("font/Avenir_Book.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build());

        setContentView(R.layout.activity_login);

        databaseManager = new DatabaseManager(this);

        programsSpinner = findViewById(R.id.program_selector);
        seasonSpinner = findViewById(R.id.season_selector);
        userUsername = findViewById(R.id.userUsername);
        userPassword = findViewById(R.id.userPassword);
        logo_imageView = findViewById(R.id.logo_imageView);
        rootLayout = findViewById(R.id.relative_root);

        userSignIn = findViewById(R.id.signIn);
        // One dialog is shared by program loading, login and profile fetch. Each failure path
        // below dismisses it. On the two role paths it is handed, still showing, to the processor.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Logging In...");
        progressDialog.setMessage("Please wait, getting user information...");
        progressDialog.setCanceledOnTouchOutside(false);

        // Long press on the logo opens a dialog for setting the server IP address and port
        logo_imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A platform AlertDialog with a custom view. It has no built-in buttons, so saving
                // is wired to a button inside the view.
                android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(LoginActivity.this);
                View dialogView = getLayoutInflater().inflate(R.layout.set_ip_dialog, null, false);
                EditText ip_address = dialogView.findViewById(R.id.ip_address);
                EditText address_port = dialogView.findViewById(R.id.address_port);

                // The stored port is always shown, while the host field is only prefilled when a
                // non-empty address is stored.
                String ipAddress = SharedPrefManager.getInstance(LoginActivity.this).getIPAddress();
                Integer portNumber = SharedPrefManager.getInstance(LoginActivity.this).getPortNumber();
                address_port.setText(String.valueOf(portNumber));
                if (!ipAddress.equals("")) {
                    ip_address.setText(ipAddress);
                }

                dialogBuilder.setView(dialogView);
                android.app.AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                // Each failed check returns early and leaves the dialog open with an inline error.
                // Only a fully valid entry dismisses it.
                dialogView.findViewById(R.id.saveIPAddress).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String ip_address_string = ip_address.getText().toString().trim();
                        String port_address_string = address_port.getText().toString().trim();
                        // Accepts 1 to 5 digits only, so the Integer.valueOf below cannot throw.
                        // For example, "8080" passes, while "80a" or an empty field is rejected.
                        if (!port_address_string.matches("\\d{1,5}")) {
                            address_port.setError("Port is not OK!");
                            address_port.requestFocus();
                            return;
                        }
                        Integer port_address_int = Integer.valueOf(port_address_string);

                        if (ip_address_string.isEmpty()) {
                            ip_address.setError("IP Address is Required!");
                            ip_address.requestFocus();
                            return;
                        }
                        if (ip_address_string.length() > 15) {
                            ip_address.setError("IP Address is not OK!");
                            ip_address.requestFocus();
                            return;
                        }
                        if (ip_address_string.length() < 7) {
                            ip_address.setError("IP Address is not OK!");
                            ip_address.requestFocus();
                            return;
                        }

                        // Both values are stored only after every check passes, so a rejected host
                        // never leaves a new port saved on its own.
                        SharedPrefManager.getInstance(LoginActivity.this).saveIP(ip_address_string);
                        SharedPrefManager.getInstance(LoginActivity.this).savePortNumber(port_address_int);

                        alertDialog.dismiss();
                        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success!")
                                .setContentText("New IP and PORT Address Saved Successfully.")
                                .show();
                    }
                });

                return true;
            }
        });

        // This check only warns, and the form stays usable. The connection is checked again on
        // each sign-in tap.
        boolean checkNetwork = NetworkManager.checkNetworkConnection(LoginActivity.this);
        if (!checkNetwork) {
            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("No Network!")
                    .setContentText("Please Connect to Internet First!")
                    .show();
        }

        userSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkManager.checkNetworkConnection(LoginActivity.this)) {
                    signIn();

                } else {
                    new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Network Failure!")
                            .setContentText("Please Connect to Internet First!")
                            .show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // "No" has a null listener and only closes the dialog. The dialog cannot be cancelled by
        // Back or an outside touch, so one of the two buttons must be chosen.
        new AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Runs the default back handling, which closes this activity.
                        LoginActivity.super.onBackPressed();
                    }
                }).create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Left empty if the package lookup fails, so the text then ends with "V ".
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The year comes from the device clock each time the screen starts.
        int year = Calendar.getInstance().get(Calendar.YEAR);

        String copyrightText = "Copyright \u00a9 " + year + " MOH. All Rights Reserved\n" +
                "V " + versionName;
        ((TextView) findViewById(R.id.copyright_textView)).setText(copyrightText);

        // Routes a saved session by role. Data clerk without VEO/MEO opens MainActivity, and
        // VEO/MEO without data clerk opens VeoActivity, each in a cleared task. Both flags set, or
        // neither, clears the session and reloads the choices so the user can sign in again.
        // Unlike getUserInfo, this check does not look at the admin flag.
        if (SharedPrefManager.getInstance(LoginActivity.this).isLoggedIn()) {
            if (SharedPrefManager.getInstance(this).isDataClerk() &&
                    !SharedPrefManager.getInstance(this).isVEOorMeo()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            } else if (SharedPrefManager.getInstance(this).isVEOorMeo() &&
                    !SharedPrefManager.getInstance(this).isDataClerk()) {
                Intent intent = new Intent(this, VeoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            } else {
                // Only preferences are cleared here, and the local database is left as it is.
                SharedPrefManager.getInstance(getApplicationContext()).cleanData();
                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("No Assigned Role!")
                        .setContentText("No Special ROLE Assigned or Too Many Roles!\nYou were logged out!")
                        .show();
                // Created here too because signIn reads the selections from this processor.
                loadProgramsProcessor = new LoadProgramsProcessor(LoginActivity.this, progressDialog, rootLayout, programsSpinner, seasonSpinner);
                loadProgramsProcessor.initLoadingData();
            }

        } else {

            // Treats a null or empty stored host as unset and stores a fixed default host with
            // port 80 before the programs are loaded below.
            if (SharedPrefManager.getInstance(this).getIPAddress() == null ||
                    SharedPrefManager.getInstance(this).getIPAddress().isEmpty()) {
                SharedPrefManager.getInstance(this).saveIP("203.0.113.10");
                SharedPrefManager.getInstance(this).savePortNumber(80);
            }

            // signIn reads the selections from the processor, so every path that stays on this
            // screen creates it.
            loadProgramsProcessor = new LoadProgramsProcessor(LoginActivity.this, progressDialog, rootLayout, programsSpinner, seasonSpinner);
            loadProgramsProcessor.initLoadingData();
        }
    }

    private void signIn() {

        final String username = userUsername.getText().toString().trim();
        final String password = userPassword.getText().toString().trim();
        // The selections come from the processor, and 0 means nothing is chosen, which the checks
        // below reject.
        final int season = loadProgramsProcessor.getSelectedSeason();
        final int program = loadProgramsProcessor.getSelectedProgram();

        // Checks run in order and stop at the first failure: username, password, program, season.
        // The text fields get an inline error, and a missing selection shows a Snackbar on the
        // root layout.
        if (username.isEmpty()) {
            userUsername.setError("Username is Required");
            userUsername.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            userPassword.setError("Password is Required");
            userPassword.requestFocus();
            return;
        }
        if (program == 0) {
            Snackbar.make(rootLayout, "Program Must Be Selected", Snackbar.LENGTH_LONG).show();
            return;
        }
        if (season == 0) {
            Snackbar.make(rootLayout, "Season Must Be Selected", Snackbar.LENGTH_LONG).show();
            return;
        }

        // Both values were trimmed above, so leading or trailing spaces in the password are
        // dropped before sending.
        Login user = new Login(username, password);

        Call<LoginResponse> call = ServerClient.getInstance().getApi().login(user);
        // The dialog is shown only after validation passes, so a rejected form never opens it.
        progressDialog.show();
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                if (response.isSuccessful()) {

                    // Token, program and season are stored before the profile is fetched. A later
                    // profile failure leaves them in preferences.
                    publicTokenHeader.put("Authorization", "Token " + response.body().getKey());
                    SharedPrefManager.getInstance(LoginActivity.this).saveToken(response.body());
                    SharedPrefManager.getInstance(LoginActivity.this).saveProgram(program);
                    SharedPrefManager.getInstance(LoginActivity.this).saveSeason(season);

                    getUserInfo(publicTokenHeader, program, season);

                } else {
                    // Any non-success status is reported as wrong credentials, with the HTTP
                    // reason phrase appended to the message.
                    progressDialog.dismiss();
                    new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Wrong Credentials!")
                            .setContentText("Incorrect Details: " + response.message())
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                // A network or parsing failure ends here, with no token stored.
                progressDialog.dismiss();
                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Login Failed!")
                        .setContentText("Error on Login in.")
                        .show();
            }
        });
    }

    /**
     * Second step of sign-in: fetches the profile with the token header and routes by the role
     * flags it returns.
     */
    private void getUserInfo(final Map<String, String> header, final int program, final int season) {

        Call<UserDto> call = ServerClient.getInstance().getApi().getUser(header);

        call.enqueue(new Callback<UserDto>() {
            @Override
            public void onResponse(@NonNull Call<UserDto> call, @NonNull Response<UserDto> response) {

                // The body is read before the status check, but it is only used inside the success
                // branch.
                UserDto user = response.body();
                if (response.isSuccessful()) {
                    SharedPrefManager.getInstance(LoginActivity.this).saveUser(
                            user.getPk(), user.getUsername(),
                            user.getEmail(), user.getFirst_name(),
                            user.getLast_name(), user.getIs_admin(),
                            user.getIs_data_clerk(), user.getIs_veo_or_meo(),
                            user.getRole_for());

                    // Resets the stored VEO value to empty on every successful profile fetch,
                    // whatever the role.
                    SharedPrefManager.getInstance(LoginActivity.this).saveVeo("");

                    // Requires exactly one of data clerk or VEO/MEO, with admin false. For
                    // example, clerk=true, veo=false, admin=false goes to the data clerk
                    // processor, while clerk=true, admin=true falls to the else branch.
                    if (user.getIs_data_clerk() && !user.getIs_veo_or_meo() && !user.getIs_admin()) {
                        //init data clerk processor
                        initDataClerkProcessor(header, program, season);

                    } else if (user.getIs_veo_or_meo() && !user.getIs_data_clerk() && !user.getIs_admin()) {
                        //init veo processor
                        initVEOProcessor(header, program, season);

                    } else {
                        // A rejected role mix clears preferences, including the token and choices
                        // saved in signIn, and the database, so no partial session remains.
                        progressDialog.dismiss();
                        SharedPrefManager.getInstance(getApplicationContext()).cleanData();
                        databaseManager.clearDB();
                        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("No Special ROLE Assigned or Too Many Roles!")
                                .show();
                    }
                } else {
                    // A failed profile request leaves the token, program and season saved by
                    // signIn in preferences.
                    progressDialog.dismiss();
                    new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Incorrect Token")
                            .show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<UserDto> call, @NonNull Throwable t) {
                // Same result as an error status, but reached when the request itself fails.
                progressDialog.dismiss();
                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Error, Didn't get Profile Data")
                        .show();
            }
        });
    }

    /**
     * Builds the processor with the same header map, dialog and root layout, then starts its
     * loading while the dialog is still showing.
     */
    private void initDataClerkProcessor(Map<String, String> header, int program, int season) {

        dataClerkProcessor = new DataClerkProcessor(header, LoginActivity.this,
                progressDialog, rootLayout, program, season);
        dataClerkProcessor.initLoadingData();
    }

    /**
     * Same as the data clerk path, but for VEO/MEO-only users, using VeoProcessor.
     */
    private void initVEOProcessor(Map<String, String> header, int program, int season) {

        veoProcessor = new VeoProcessor(header, LoginActivity.this,
                progressDialog, rootLayout, program, season);
        veoProcessor.initLoadingData();
    }
}
