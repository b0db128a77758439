/*
 * Fixes the backup path ibu/backup under external storage when the class loads, and creates that
 * folder on demand.
 */
package com.elrerex.app.ibu;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class BackupFolder {

    public static final File backupDir = new File(new File(Environment.getExternalStorageDirectory(), "ibu"), "backup");


    public static File ensureBackupDir() throws IOException {
        // Throws only when the path is neither an existing directory nor creatable, such as when a
        // plain file already sits there.
        if (!backupDir.isDirectory() && !backupDir.mkdirs()) {
            throw new IOException("can't create backup folders");
        }
        return backupDir;
    }
}
