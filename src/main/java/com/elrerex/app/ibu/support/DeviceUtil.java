package com.elrerex.app.ibu.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.elrerex.app.ibu.model.ApkInfo;
import com.elrerex.app.ibu.util.SystemUtil;

import app.elrerex.com.libsaf.StorageUtil;

/**
 * Device facts and system screens; the address and the browser are SystemUtil's.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String getIpAddress() {
        return SystemUtil.getLocalIpAddress();
    }

    public static void openUrl(Context context, String url) {
        SystemUtil.openWebsite(context, url);
    }

    /**
     * Storage permissions are asked at run time from Android 6.
     */
    public static boolean needsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Writing to the card goes through the storage access framework.
     */
    public static boolean canBackupToSdcard() {
        return StorageUtil.isSafSupported();
    }

    public static void showAppInfo(Activity activity, ApkInfo apk) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + apk.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * The store's page of the app, through the same viewer as any address.
     */
    public static void openPlayStore(Activity activity, ApkInfo apk) {
        openUrl(activity, "market://details?id=" + apk.getPackageName());
    }
}
