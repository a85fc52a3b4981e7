/*
 * Reports whether the device currently has a usable network connection.
 */
package com.lorlenor.quick.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        // Returns true only if an active network exists, is connected or connecting, and is
        // available; with no active network, it returns false.
        return !(networkInfo == null || !networkInfo.isConnectedOrConnecting() || !networkInfo.isAvailable());
    }
}
