/*
 * Holds two separate helpers. getLocalIpAddress walks the network interfaces and returns the text
 * of the first non-loopback IPv4 address, or null when there is none or the lookup throws a
 * SocketException. openWebsite opens a URL with an ACTION_VIEW intent and, if that fails, shows
 * the URL in a long toast instead.
 */
package com.elrerex.app.ibu.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class SystemUtil {

    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> infos = NetworkInterface.getNetworkInterfaces();
            while (infos.hasMoreElements()) {
                NetworkInterface niFace = infos.nextElement();
                Enumeration<InetAddress> enumIpAddr = niFace.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress address = enumIpAddr.nextElement();
                    // The IPv4 test drops IPv6 text such as "fe80::1"; which address wins depends
                    // on the order in which the system lists its interfaces.
                    if (!address.isLoopbackAddress() && InetAddressUtils.isIPv4Address(address
                            .getHostAddress())) {
                        return address.getHostAddress();
                    }
                }
            }
            return null;
        } catch (SocketException ex) {
            return null;
        }
    }

    public static void openWebsite(Context ctx, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            ctx.startActivity(i);
        } catch (Throwable e) {
            // Any Throwable, such as no app being able to handle the intent, falls back to showing
            // the URL in a toast.
            Toast.makeText(ctx, "Please visit: " + url, Toast.LENGTH_LONG).show();

        }

    }
}
