/*
 * Answers connectivity questions from the ConnectivityManager's active network, and returns false
 * whenever there is no active network.
 */
package com.elrerex.app.ibu.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean hasActiveNetwork(ConnectivityManager cnnxManager) {
        NetworkInfo ni = cnnxManager.getActiveNetworkInfo();
        // The network must be both available and connected to count.
        return ni != null && ni.isAvailable() && ni.isConnected();

    }

    public static boolean isWifiConnected(ConnectivityManager cnnxManager) {
        NetworkInfo ni = cnnxManager.getActiveNetworkInfo();
        // Only the active network's type is checked, so a connected Wi-Fi network that isn't the
        // active one gives false.
        return ni != null && ni.isConnected() && (ni.getType() == ConnectivityManager.TYPE_WIFI);

    }


    public static boolean isMobileConnected(ConnectivityManager cnnxManager) {
        NetworkInfo ni = cnnxManager.getActiveNetworkInfo();
        return ni != null && ni.isConnected() && (ni.getType() == ConnectivityManager.TYPE_MOBILE);

    }
}
