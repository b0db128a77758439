/*
 * Value object describing one app package or APK file: its names, version, size, icon, source path
 * and timestamps. Values go in once through the constructor, and only installed, apkSize,
 * lastModified, sizeStr and apkVersionName can change afterwards through setters. equals, hashCode
 * and toString all cover the same twelve fields in declaration order, so two instances match only
 * when every field matches. Because the setters change fields that equals and hashCode read, an
 * instance changed while stored in a hash-based collection can no longer be found there.
 */
package com.elrerex.app.ibu.model;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class ApkInfo {

  /**
   * Only packageName goes through the null check here; every other reference field may arrive as null.
   */
  public ApkInfo(String appName, String packageName, int versionCode, boolean installed,
      String versionName, long apkSize, Drawable icon, String sourceDir, long lastUpdate,
      long lastModified, String sizeStr, String apkVersionName) {
    // Runs before any assignment, so a null packageName throws and no half-built object results.
    Intrinsics.checkNotNullParameter(packageName, "packageName");
    this.appName = appName;
    this.packageName = packageName;
    this.versionCode = versionCode;
    this.installed = installed;
    this.versionName = versionName;
    this.apkSize = apkSize;
    this.icon = icon;
    this.sourceDir = sourceDir;
    this.lastUpdate = lastUpdate;
    this.lastModified = lastModified;
    this.sizeStr = sizeStr;
    this.apkVersionName = apkVersionName;
  }

  public final String getAppName() {
    return this.appName;
  }

  public final String getPackageName() {
    return this.packageName;
  }

  public final int getVersionCode() {
    return this.versionCode;
  }

  /**
   * Changing this, or any other field that has a setter, changes this instance's equals and
   * hashCode results.
   */
  public final void setInstalled(boolean installed) {
    this.installed = installed;
  }

  public final boolean isInstalled() {
    return this.installed;
  }

  public final String getVersionName() {
    return this.versionName;
  }

  public final void setApkSize(long apkSize) {
    this.apkSize = apkSize;
  }

  public final long getApkSize() {
    return this.apkSize;
  }

  public final Drawable getIcon() {
    return this.icon;
  }

  public final String getSourceDir() {
    return this.sourceDir;
  }

  public final long getLastUpdate() {
    return this.lastUpdate;
  }

  public final void setLastModified(long lastModified) {
    this.lastModified = lastModified;
  }

  public final long getLastModified() {
    return this.lastModified;
  }

  public final void setSizeStr(String sizeStr) {
    this.sizeStr = sizeStr;
  }

  public final String getSizeStr() {
    return this.sizeStr;
  }

  public final void setApkVersionName(String apkVersionName) {
    this.apkVersionName = apkVersionName;
  }

  public final String getApkVersionName() {
    return this.apkVersionName;
  }

  /**
   * Uses the label Apk rather than the class name, and prints the icon through Drawable's own
   * toString.
   */
  @Override
  public String toString() {
    return "Apk(appName=" + this.appName + ", packageName=" + this.packageName + ", versionCode="
        + this.versionCode + ", isInstalled=" + this.installed + ", versionName="
        + this.versionName + ", apkSize=" + this.apkSize + ", icon=" + this.icon + ", sourceDir="
        + this.sourceDir + ", lastUpdate=" + this.lastUpdate + ", lastModified=" + this.lastModified
        + ", sizeStr=" + this.sizeStr + ", apkVersionName=" + this.apkVersionName + ")";
  }

  @Override
  public boolean equals(Object o) {
    // The same reference returns true at once, while null or any other type fails the instanceof
    // test and returns false. Reference fields go through null-safe Intrinsics.areEqual, so two
    // null values count as equal.
    if (this != o) {
      if (o instanceof ApkInfo) {
        ApkInfo other = (ApkInfo) o;
        return Intrinsics.areEqual(this.appName, other.appName) && Intrinsics.areEqual(this.packageName, other.packageName)
            && this.versionCode == other.versionCode && this.installed == other.installed && Intrinsics
            .areEqual(this.versionName, other.versionName) && this.apkSize == other.apkSize && Intrinsics
            .areEqual(this.icon, other.icon) && Intrinsics.areEqual(this.sourceDir, other.sourceDir)
            && this.lastUpdate == other.lastUpdate && this.lastModified == other.lastModified && Intrinsics
            .areEqual(this.sizeStr, other.sizeStr) && Intrinsics.areEqual(this.apkVersionName, other.apkVersionName);
      }

      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Follows the usual 31-multiplier chain over the same fields, in the same order, as equals, so
    // equal objects hash alike. Null references add 0 and the boolean adds 1 or 0.
    String text = this.appName;
    int result = (text != null ? text.hashCode() : 0) * 31;
    text = this.packageName;
    int partial = ((result + (text != null ? text.hashCode() : 0)) * 31 + this.versionCode)
        * 31;
    boolean isInstalled = this.installed;
    byte installedHash = 0;
    if (isInstalled) {
      installedHash = 1;
    }

    partial = (partial + installedHash) * 31;
    text = this.versionName;
    result = (partial + (text != null ? text.hashCode() : 0)) * 31;
    long number = this.apkSize;
    // Folds the long into an int by XORing its high and low halves. For apkSize 4294967297 (2^32 +
    // 1), (2^32 + 1) ^ 1 gives 2^32, which casts to 0, the same result as apkSize 0.
    result = (result + (int) (number ^ number >>> 32)) * 31;
    Drawable drawable = this.icon;
    result = (result + (drawable != null ? drawable.hashCode() : 0)) * 31;
    text = this.sourceDir;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    number = this.lastUpdate;
    result = (result + (int) (number ^ number >>> 32)) * 31;
    number = this.lastModified;
    result = (result + (int) (number ^ number >>> 32)) * 31;
    text = this.sizeStr;
    result = (result + (text != null ? text.hashCode() : 0)) * 31;
    text = this.apkVersionName;
    return result + (text != null ? text.hashCode() : 0);
  }

  /**
   * Fields without a setter are assigned only in the constructor.
   */
  private String appName;
  private String packageName;
  private int versionCode;
  private boolean installed;
  private String versionName;
  private long apkSize;
  private Drawable icon;
  private String sourceDir;
  private long lastUpdate;
  private long lastModified;
  private String sizeStr;
  private String apkVersionName;
}
