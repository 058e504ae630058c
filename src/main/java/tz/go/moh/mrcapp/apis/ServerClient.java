package tz.go.moh.mrcapp.apis;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tz.go.moh.mrcapp.storages.SharedPrefManager;

/**
 * Retrofit client for the server at the IP and port stored in SharedPrefManager. The base URL is
 * read on every getApi call, so a newly saved address is used by the next request.
 */
public class ServerClient {

    private static ServerClient mInstance;
    private String baseUrl;
    private Api api;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ServerClient getInstance() {
        if (mInstance == null) {
            mInstance = new ServerClient();
        }
        return mInstance;
    }

    public synchronized Api getApi() {
        SharedPrefManager prefs = SharedPrefManager.getInstance(null);
        String url = "http://" + prefs.getIPAddress() + ":" + prefs.getPortNumber() + "/";
        if (!url.equals(baseUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Api.class);
            baseUrl = url;
        }
        return api;
    }
}
