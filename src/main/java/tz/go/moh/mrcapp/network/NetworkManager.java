/*
 * Reports whether the device has a connected active network. MainActivity checks it before
 * allowing logout.
 */
package tz.go.moh.mrcapp.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check shared by the screens that talk to the server.
 */
public class NetworkManager {

    /**
     * Returns false when either the connectivity service or the active network is missing, so a
     * null at either step means offline rather than an exception.
     */
    public static boolean checkNetworkConnection(Context context) {
        NetworkInfo mNetworkInfo = null;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        }
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }
}
