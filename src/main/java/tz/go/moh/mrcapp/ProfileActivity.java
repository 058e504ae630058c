/*
 * Profile screen. onCreate fills the name, username and email from the user kept in
 * SharedPrefManager, makes the toolbar's up arrow close the activity, and wires the
 * change-password button. Each click builds a token Authorization header and a ChangePassword body
 * from the three fields, then sends them through the Retrofit API asynchronously. The callback
 * shows one of three dialogs: success with the server's detail, rejection with the detail parsed
 * from the error body, or a transport failure with the exception message.
 */
package tz.go.moh.mrcapp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tz.go.moh.mrcapp.apis.ServerClient;
import tz.go.moh.mrcapp.models.ChangePassword;
import tz.go.moh.mrcapp.models.ChangePasswordResponse;
import tz.go.moh.mrcapp.models.UserDto;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

/**
 * Shows the signed-in user and changes the password on the server; the server's message is shown
 * for either outcome.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.main_page_tool_bar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above makes the toolbar the action bar, so getSupportActionBar
        // is expected to be non-null. requireNonNull turns a null into an immediate exception.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Profile");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow only closes this screen, returning to whichever activity opened it.
                finish();
            }
        });

        // The user is read once here, so the three labels do not change while the screen stays
        // open.
        UserDto user = SharedPrefManager.getInstance(this).getUser();
        ((TextView) findViewById(R.id.profileName)).setText(user.getFirst_name() + " " + user.getLast_name());
        ((TextView) findViewById(R.id.profileUsername)).setText(user.getUsername());
        ((TextView) findViewById(R.id.profileEmail)).setText(user.getEmail());

        final EditText oldPassword = findViewById(R.id.oldPassword);
        final EditText newPassword1 = findViewById(R.id.newPassword1);
        final EditText newPassword2 = findViewById(R.id.newPassword2);

        findViewById(R.id.changePasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> header = new HashMap<>();
                // The key is the one saved at login in SharedPrefManager. The header is rebuilt on
                // each click, so it always carries the currently stored token.
                header.put("Authorization", "Token " + SharedPrefManager.getInstance(ProfileActivity.this).getToken().getKey());
                // The three field texts are sent as typed, with no trimming or local comparison.
                // Any rejection comes back through the error branch below.
                ChangePassword changePassword = new ChangePassword(oldPassword.getText().toString(),
                        newPassword1.getText().toString(), newPassword2.getText().toString());

                // enqueue runs the request off the main thread. Retrofit on Android delivers the
                // callbacks on the main thread, so they can show dialogs directly.
                ServerClient.getInstance().getApi().changepassword(header, changePassword).enqueue(new Callback<ChangePasswordResponse>() {
                    @Override
                    public void onResponse(Call<ChangePasswordResponse> call, Response<ChangePasswordResponse> response) {
                        if (response.isSuccessful()) {
                            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Password Changed!")
                                    .setContentText(response.body().getDetail())
                                    .show();
                        } else {
                            // An unsuccessful response carries its JSON in errorBody. Gson reads
                            // that JSON's detail field into the same ChangePasswordResponse type
                            // used on success.
                            ChangePasswordResponse error = new Gson().fromJson(response.errorBody().charStream(), ChangePasswordResponse.class);
                            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("Password not Changed!")
                                    .setContentText(error.getDetail())
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ChangePasswordResponse> call, Throwable t) {
                        // onFailure means no response arrived at all, for example with no network
                        // or an unreachable server. The throwable's message is shown as it is.
                        new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Password not Changed!")
                                .setContentText("Error: " + t.getMessage())
                                .show();
                    }
                });
            }
        });
    }
}
