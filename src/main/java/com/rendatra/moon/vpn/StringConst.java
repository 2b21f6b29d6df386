package com.rendatra.moon.vpn;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The API server's addresses and the two checks that the screens share. The system property
 * moon.api sets the server's base address; it is this machine by default.
 */
public class StringConst {

    /**
     * Read once, when the class loads, so setting moon.api later changes nothing. The value must
     * end in a slash, since the paths below are appended directly.
     */
    public static final String API_BASE = System.getProperty("moon.api", "http://127.0.0.1:8765/");
    public static final String MAIN_SERVERS = API_BASE + "main_server";
    public static final String ALL_SERVERS = API_BASE + "servers";
    /**
     * The caller appends its version code after "code=".
     */
    public static final String VERSION_URL = API_BASE + "version?code=";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands in for the version when the package can't be found.
            return 0;
        }
    }
}
