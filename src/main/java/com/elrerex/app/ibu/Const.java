/*
 * Holds the APK MIME type and the backup folder, which is created on first request.
 */
package com.elrerex.app.ibu;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Global constants
 * 
 */
public class Const {
    
    public static final String APK_FILE_SCHEMA = "application/vnd.android.package-archive";

    public static final File BACKUP_APK_DIR = new File(new File(Environment.getExternalStorageDirectory(), "ibu"), "backup");

    /**
     * Returns the folder if it already exists; otherwise creates it with its parents, and throws
     * if that fails.
     */
    public static File getBackupApkDir() throws IOException {
        if (!BACKUP_APK_DIR.isDirectory() && !BACKUP_APK_DIR.mkdirs()) {
            throw new IOException("can't create backup folders");
        }
        return BACKUP_APK_DIR;
    }
    
}
