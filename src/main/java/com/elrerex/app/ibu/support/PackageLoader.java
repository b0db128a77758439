/*
 * A single shared instance reads installed packages from the PackageManager and turns each
 * PackageInfo into an ApkInfo. loadPackages always includes icons and hands off to
 * loadInstalledPackages, which can drop system packages and calls toAppInfo for each package it
 * keeps. Failures to load one icon or label are logged and leave that field null, so the entry is
 * still built.
 */
package com.elrerex.app.ibu.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.elrerex.app.ibu.logging.Logger;
import com.elrerex.app.ibu.model.ApkInfo;
import com.elrerex.app.ibu.util.ExtensionsKt;
import com.elrerex.app.ibu.util.LogTagged;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PackageLoader implements LogTagged {
  public static final PackageLoader INSTANCE = new PackageLoader();

  private PackageLoader() {}

  public final ApkInfo toAppInfo(Context context, PackageInfo p, boolean includeIcon) {
    String sourceDir = p.applicationInfo.publicSourceDir;
    long sourceFileLength = 0L;
    String sourceFileLengthFormatted = null;
    // Size fields are filled only when the public source path names an existing file. Otherwise
    // the length stays 0 and the formatted size stays null.
    if (sourceDir != null && new File(sourceDir).isFile()) {
      sourceFileLength = new File(sourceDir).length();
      sourceFileLengthFormatted = FileUtil.formatFileSize(sourceFileLength);

    }
    Drawable appIcon = null;
    // Skipping icon loading avoids a PackageManager call and a Drawable for every package.
    if (includeIcon) {
      try {
        appIcon = p.applicationInfo.loadIcon(context.getPackageManager());
      } catch (Throwable t) {
        Logger.logException(getLogTag(), "Failed to runLoad app icon from apk.", t);
      }
    }

    String appName = null;
    try {
      appName = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
    } catch (Throwable t) {
      Logger.logException(getLogTag(), "Can't load app name: ", t);
    }

    String packageName = p.packageName;

    int versionCode = p.versionCode;
    String versionName = p.versionName;
    long lastUpdateTime = p.lastUpdateTime;
    // Each package comes from the installed list, so the installed flag is always true here.
    boolean installed = true;

    return new ApkInfo(appName, packageName, versionCode, installed, versionName, sourceFileLength, appIcon,
        sourceDir, lastUpdateTime, -1L, sourceFileLengthFormatted, null);
  }

  public final ArrayList<ApkInfo> loadPackages(Context context, boolean includeSystemPackages) {
    return loadInstalledPackages(context, includeSystemPackages, true);
  }

  private final ArrayList<ApkInfo> loadInstalledPackages(Context context, boolean includeSystemPackages, boolean includeIcon) {
    Logger.debug(getLogTag(), "load install packages: ");
    ArrayList<ApkInfo> infos = new ArrayList<>();
    try {
      PackageManager pm = context.getPackageManager();
      List<PackageInfo> packs = pm.getInstalledPackages(0);
      int count = packs.size();
      for (int packageIndex = 0; packageIndex < count; packageIndex++) {
        PackageInfo p = packs.get(packageIndex);
        // A package is kept when system packages are wanted or when its FLAG_SYSTEM bit is clear.
        if (includeSystemPackages || (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
          infos.add(toAppInfo(context, p, includeIcon));
        }
      }
    } catch (Throwable t) {
      ExtensionsKt.logException(this, t, "Failed to load installed packages");
    }
    return infos;
  }

  @Override
  public String getLogTag() {
    return "PackageUtil";
  }
}
