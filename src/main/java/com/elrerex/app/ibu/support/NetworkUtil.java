/*
 * Reports true only when an active network exists, is connected, and is of the Wi-Fi type.
 */
package com.elrerex.app.ibu.support;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

  public static boolean isWifiConnected(ConnectivityManager connectivityManager) {
    NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
    return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
  }

}
