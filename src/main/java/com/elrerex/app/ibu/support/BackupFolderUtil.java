/*
 * Finds APK files in the shared BackupFolder.backupDir directory. getApkFile builds the expected
 * file name from a package name and version code and returns null when no such regular file
 * exists. getBackedUpApps lists the files whose names contain ".apk" and parses each with
 * PackageManager. Each parsable one becomes an ApkInfo through PackageLoader, carrying the file's
 * own timestamp and size. Callers reach it through the shared INSTANCE.
 */
package com.elrerex.app.ibu.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elrerex.app.ibu.BackupFolder;
import com.elrerex.app.ibu.logging.Logger;
import com.elrerex.app.ibu.model.ApkInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class BackupFolderUtil {

    public static final BackupFolderUtil INSTANCE = new BackupFolderUtil();

    private static final String TAG = "BackupFolderUtil";

    public File getApkFile(String packageName, int versionCode) {
        // Package p with version code 42 gives the name "p-42.apk" inside the backup directory.
        File apk = new File(BackupFolder.backupDir, packageName + "-" + versionCode + ".apk");
        if (!apk.isFile()) {
            Logger.d(TAG, "can't find apk file at " + apk.getAbsolutePath());
            apk = null;
        }
        return apk;
    }

    public ArrayList<ApkInfo> getBackedUpApps(final Context context) {
        PackageManager pm = context.getPackageManager();
        File apkDir = BackupFolder.backupDir;
        File[] apks = apkDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {

                // This is a substring test, so a name such as "x.apk.old" also passes; files that
                // don't parse as packages are dropped below.
                return filename.indexOf(".apk") != -1;
            }
        });
        ArrayList<ApkInfo> piList = new ArrayList<ApkInfo>();

        // listFiles returns null when the directory is missing or can't be read, and the result is
        // then an empty list.
        if (apks != null) {
            for (File file : apks) {
                if (file == null) {
                    continue;
                }
                PackageInfo pi = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);

                if (pi != null && pi.applicationInfo != null) {
                    // Both source paths point at the backup file so the label and icon can be
                    // loaded from this archive.
                    pi.applicationInfo.sourceDir = file.getAbsolutePath();
                    pi.applicationInfo.publicSourceDir = file.getAbsolutePath();
                    Logger.v("", "Found backedup app: " + pi);
                    ApkInfo pinfo = PackageLoader.INSTANCE.toAppInfo(context, pi, true);
                    // Time and size come from the backup file on disk, not from the package data.
                    pinfo.setLastModified(file.lastModified());
                    pinfo.setApkSize(file.length());
                    piList.add(pinfo);
                }

            }
        }
        return piList;
    }
}
