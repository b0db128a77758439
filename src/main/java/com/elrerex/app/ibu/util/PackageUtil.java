/*
 * Lists installed packages through the injected Context and turns each PackageInfo into a PInfo
 * record of label, package name, version, source path, size and, if asked, icon. getInstalledApps
 * can skip system apps and drive the other listing methods. getSuspiciousPackagesNames removes
 * names that match isCommonApp prefixes. searchApps scans separately, skipping common packages and
 * keeping those that match a keyword or appear in a given list. openApp is static and launches an
 * app by package name.
 */
package com.elrerex.app.ibu.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.elrerex.app.ibu.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class PackageUtil {

    /**
     * Also used by the nested static PInfo class when it logs.
     */
    private static String TAG = "PackageUtil";

    /**
     * Filled in by AndroidAnnotations; every instance method reads it, so it must be set before
     * they are called.
     */
    @RootContext
    Context context;


    public String getPackagesForDebug() {
        // Passing false for loadIcon skips loading drawables, which only the string form leaves
        // out anyway.
        ArrayList<PInfo> apps = getInstalledApps(false, false); /* false = no system packages */

        return PInfo.toArrayString(apps);
    }

    public ArrayList<String> getSuspiciousPackagesNames() {
        ArrayList<PInfo> apps = getInstalledApps(false, false); /* false = no system packages */

        ArrayList<String> names = new ArrayList<String>();

        for (PInfo p : apps) {
            // A name starting "com.google." is dropped, while "org.demo.app" is kept.
            if (!isCommonApp(p.packageName)) {
                names.add(p.packageName);
            }
        }

        return names;
    }

    private static boolean isCommonApp(String pkgName) {
        // The tests are case-sensitive prefix checks, and some lack a trailing dot, so
        // "com.lgx.tool" also counts as common; a null name counts too, so null names are never
        // reported.
        return pkgName == null ||
                pkgName.startsWith("com.google.") ||
                pkgName.startsWith("com.android.") ||
                pkgName.startsWith("com.sony") ||
                pkgName.startsWith("com.htc") ||
                pkgName.startsWith("com.samsung") ||
                pkgName.startsWith("com.lg") ||
                pkgName.startsWith("com.xiaomi") ||
                pkgName.startsWith("com.huawei") ||
                pkgName.startsWith("com.motorola") ||
                pkgName.startsWith("com.facebook") ||
                pkgName.startsWith("com.twitter") ||
                pkgName.startsWith("com.sec.");
    }


    private ArrayList<PInfo> getPackages() {
        // This one-argument overload loads icons; each entry is then written to the verbose log
        // through prettyPrint.
        ArrayList<PInfo> apps = getInstalledApps(false); /* false = no system packages */
        final int max = apps.size();
        for (int i = 0; i < max; i++) {
            apps.get(i).prettyPrint();
        }
        return apps;
    }

    private ArrayList<PInfo> getInstalledApps(boolean getSysPackages, boolean loadIcon) {
        ArrayList<PInfo> res = new ArrayList<PInfo>();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // With getSysPackages false, a package whose flags contain the FLAG_SYSTEM bit is
            // skipped.
            if (!getSysPackages && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                continue;
            }
            PInfo newInfo = packageInfo2PInfo(p, loadIcon);

            res.add(newInfo);
        }
        return res;
    }

    public PInfo packageInfo2PInfo(PackageInfo p, boolean loadIcon) {
        PInfo newInfo = new PInfo();
        newInfo.appname = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
        newInfo.packageName = p.packageName;
        newInfo.versionName = p.versionName;
        newInfo.versionCode = p.versionCode;
        newInfo.lastUpdate = p.lastUpdateTime;
        newInfo.sourceDir = p.applicationInfo.publicSourceDir;
        // apkSize stays 0 when publicSourceDir is null or is not a regular file.
        if (newInfo.sourceDir != null && new File(newInfo.sourceDir).isFile()) {
            newInfo.apkSize = new File(newInfo.sourceDir).length();
        }
        if (loadIcon) {
            // A failure here is logged and leaves icon null, so one bad package does not stop the
            // whole list.
            try {
                newInfo.icon = p.applicationInfo.loadIcon(context.getPackageManager());
            } catch (Throwable e) {
                Logger.e(TAG, "Failed to load app icon from apk.", e);
            }
        }
        return newInfo;
    }

    public ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
        return getInstalledApps(getSysPackages, true);
    }

    /**
     * Returns false without starting anything when PackageManager gives no launch intent for the
     * package.
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(intent);

        return true;
    }

    public ArrayList<PInfo> searchApps(String[] keywords, String[] appPkgList) {
        Logger.d(TAG, "searchApps");

        ArrayList<PInfo> res = new ArrayList<PInfo>();
        // Any failure ends the scan, and the matches collected so far are still returned.
        try {
            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);

                if (isCommonApp(p.packageName)) {
                    // common app is ignored.
                    continue;
                }

                // Keeps a package that matches a keyword or appears in the given list;
                // isNotInList is false exactly when it is in the list.
                if (!(containsKeywords(p.packageName, keywords) || !isNotInList(p.packageName, appPkgList))) {
                    //neither a keyword match nor in the given package list.
                    continue;
                }

                Logger.d(TAG, "Found app installed: " + p.packageName);
                // Unlike packageInfo2PInfo, this record gets no lastUpdate, sourceDir or apkSize,
                // and an icon load is always attempted.
                PInfo newInfo = new PInfo();
                newInfo.appname = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
                newInfo.packageName = p.packageName;
                newInfo.versionName = p.versionName;
                newInfo.versionCode = p.versionCode;
                try {
                    newInfo.icon = p.applicationInfo.loadIcon(context.getPackageManager());
                } catch (Throwable e) {
                    Logger.e(TAG, "Failed to load app icon from apk.", e);
                }

                res.add(newInfo);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "search pkg failed.", e);
        }
        return res;
    }

    /**
     * Only the package name is lowercased, with the English locale, so a keyword holding capitals
     * never matches; "org.demo.Notes" with keyword "notes" matches.
     */
    private boolean containsKeywords(String packageName, String[] keywords) {
        for (String keyword : keywords) {
            if (packageName != null && packageName.toLowerCase(Locale.ENGLISH).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sense is inverted: false when the name is found (ignoring case), and true otherwise,
     * including for an empty list.
     */
    private boolean isNotInList(String packageName, String[] appPkgList) {
        for (String pkg : appPkgList) {
            if (pkg != null && pkg.equalsIgnoreCase(packageName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Items "a" and "b" give "[a][b]"; an empty list gives "".
     */
    private String getFileNames(ArrayList<String> items) {
        StringBuffer sb = new StringBuffer();
        for (String item : items) {
            sb.append("[").append(item).append("]");
        }
        return sb.toString();
    }

    /**
     * Guesses from the first path whether the items are on external storage.
     */
    private boolean isExternalFiles(ArrayList<String> tobedeleteditems) {
        // An empty list is treated as external.
        if (tobedeleteditems.size() < 1) {
            return true;
        }
        String exp = tobedeleteditems.get(0);
        // "/storage/extSdCard/x" lowercases to contain "extsdcard", so the result is true.
        exp = exp.toLowerCase();
        return exp
                .contains("sdcard1") ||
                exp.contains("sdcard2") ||
                exp.contains("extsdcard") ||
                exp.contains("ext-sdcard") ||
                exp.contains("external");
    }

    /**
     * A mutable record filled by PackageUtil; toString joins the package name, label, version name
     * and code with ", ".
     */
    public static class PInfo {

        public boolean isInstalled;
        public long lastModified;
        public String appname = "";
        public String packageName = "";
        public String versionName = "";
        public int versionCode = 0;
        public String sourceDir = null;
        public Drawable icon = null;
        /**
         * Stays 0 when the APK file could not be sized.
         */
        public long apkSize = 0;//bytes
        public long lastUpdate = 0L;

        private void prettyPrint() {
            Logger.v(TAG, toString());
        }


        /**
         * A null list gives "empty" and an empty list gives ""; two entries give "[p, A, 1.0,
         * 1][q, B, 2.0, 2]".
         */
        public static String toArrayString(ArrayList<PInfo> pkgs) {
            if (pkgs == null) {
                return "empty";
            }
            StringBuffer sb = new StringBuffer();
            for (PInfo p : pkgs) {
                sb.append("[").append(p.toString()).append("]");
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return packageName + ", " + appname + ", " + versionName + ", " + versionCode;
        }
    }


}
