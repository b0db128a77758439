/*
 * Accepts file names ending in ".apk" in any letter case, such as "App.APK"; the directory is
 * ignored, and one shared instance is reused.
 */
package com.elrerex.app.ibu;

import java.io.File;
import java.io.FilenameFilter;

final class ApkFileFilter implements FilenameFilter {
    public final static ApkFileFilter instance = new ApkFileFilter();
    @Override
    public final boolean accept(File dir, String name) {
        if (name == null) {
            return false;
        }
        String lowerName = name.toLowerCase();
        return lowerName.endsWith(".apk");
    }
}
