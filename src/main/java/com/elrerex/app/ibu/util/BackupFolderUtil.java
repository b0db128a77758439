package com.elrerex.app.ibu.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.elrerex.app.ibu.Const;
import com.elrerex.app.ibu.log.Logger;
import com.elrerex.app.ibu.util.PackageUtil.PInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class BackupFolderUtil {

    private static final String TAG = "BackupFolderUtil";

    /**
     * Expects names of the form packageName-versionCode.apk, for example "com.example.app-12.apk";
     * returns null when that is not a regular file.
     */
    public static File getApkFileLocation(String packageName, int versionCode) {
        File apk = new File(Const.BACKUP_APK_DIR, packageName + "-" + versionCode + ".apk");
        if (!apk.isFile()) {
            Logger.d(TAG, "can't find apk file at " + apk.getAbsolutePath());
            apk = null;
        }
        return apk;
    }

    public static ArrayList<PInfo> getBackedupApps(final FragmentActivity activity, PackageUtil pUtil) {
        PackageManager pm = activity.getPackageManager();
        File apkDir = Const.BACKUP_APK_DIR;
        // Matches ".apk" anywhere in the name, so "x.apk.bak" is also picked up.
        File[] apks = apkDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {

                return filename.indexOf(".apk") != -1;
            }
        });
        ArrayList<PInfo> piList = new ArrayList<PInfo>();

        // listFiles returns null when the directory is missing or unreadable; the result is then
        // an empty list.
        if (apks != null) {
            for (File file : apks) {
                if (file == null) {
                    continue;
                }
                PackageInfo pi = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);

                if (pi != null && pi.applicationInfo != null) {
                    // Pointing both source paths at the archive lets loadLabel and loadIcon read
                    // resources from the uninstalled APK.
                    pi.applicationInfo.sourceDir = file.getAbsolutePath();
                    pi.applicationInfo.publicSourceDir = file.getAbsolutePath();
                    Logger.v("", "Found backedup app: " + pi);
                    PInfo pinfo = pUtil.packageInfo2PInfo(pi, true);
                    // Overwrites the size taken from publicSourceDir with the backup file's own
                    // values.
                    pinfo.lastModified = file.lastModified();
                    pinfo.apkSize = file.length();
                    piList.add(pinfo);
                }

            }
        }
        return piList;
    }
}
