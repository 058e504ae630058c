/*
 * Shows the saved VEO name, server IP address and port in editable fields and writes any edits
 * back to shared preferences when the save button is pressed. On view creation the three values
 * are read from SharedPrefManager and placed in the fields. The click handler checks the port
 * text, shows a progress dialog, saves the trimmed values, dismisses the dialog and shows a
 * success alert.
 */
package tz.go.moh.mrcapp.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

import tz.go.moh.mrcapp.R;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

public class SettingsFragment extends Fragment {

    private ProgressDialog progressDialog;

    public SettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        //Set Public Token header
        Map<String, String> tokenHeader = new HashMap<>();
        tokenHeader.put("Authorization", "Token " + SharedPrefManager.getInstance(getContext()).getToken().getKey());


        final EditText veo_name = view.findViewById(R.id.settingsVeoMeoName);
        final EditText ip_address = view.findViewById(R.id.settingsIPAddress);
        final EditText port_number = view.findViewById(R.id.settingsPort);

        final String veo = SharedPrefManager.getInstance(getContext()).getVeo();
        final String ipAddress = SharedPrefManager.getInstance(getContext()).getIPAddress();
        final Integer portNumber = SharedPrefManager.getInstance(getContext()).getPortNumber();

        //Set values for VEO Name, IP Address and Port number from Shared Preferences
        veo_name.setText(veo);
        ip_address.setText(ipAddress);
        // The port is stored as a number, so it is turned into text for the field, e.g. 8080
        // becomes "8080".
        port_number.setText(String.valueOf(portNumber));

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Saving...");
        progressDialog.setMessage("Please wait...");
        // Touching outside the dialog does not close it; it closes only when the code dismisses
        // it.
        progressDialog.setCanceledOnTouchOutside(false);

        Button saveDetails = view.findViewById(R.id.saveSettings);

        saveDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The trimmed port text must be one to five digits, e.g. " 443 " passes while
                // "80a" or "123456" fails. On failure the handler returns before the dialog opens
                // or anything is saved.
                if (!port_number.getText().toString().trim().matches("\\d{1,5}")) {
                    port_number.setError("Port is not OK!");
                    port_number.requestFocus();
                    return;
                }
                progressDialog.show();

                final String en_Veo = veo_name.getText().toString().trim();
                final String en_IP = ip_address.getText().toString().trim();
                // The port field was checked above to hold one to five digits.
                final Integer en_Port = Integer.valueOf(port_number.getText().toString().trim());


                // The name and IP address are saved as trimmed text with no format check. Each
                // value is written with its own call.
                SharedPrefManager.getInstance(getContext()).saveVeo(en_Veo);
                SharedPrefManager.getInstance(getContext()).saveIP(en_IP);
                SharedPrefManager.getInstance(getContext()).savePortNumber(en_Port);

                progressDialog.dismiss();

                new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Settings Saved!")
                        .show();
            }
        });
    }

}
