/*
 * Tells DiffUtil how to compare ApkInfo rows in the apps list. Identity comes from the package
 * name, and contents count as unchanged while version name, size and APK version name all match.
 */
package com.elrerex.app.ibu.apps;

import androidx.recyclerview.widget.DiffUtil;

import com.elrerex.app.ibu.model.ApkInfo;

import java.util.Objects;

final class AppDiffCallback extends DiffUtil.ItemCallback<ApkInfo> {
    public AppDiffCallback() {
    }

    @Override
    public boolean areItemsTheSame(ApkInfo oldItem, ApkInfo newItem) {
        return Objects.equals(oldItem.getPackageName(), newItem.getPackageName());
    }

    @Override
    public boolean areContentsTheSame(ApkInfo oldItem, ApkInfo newItem) {
        // App name and installed state are not compared, so a change in only those leaves the row
        // as it is.
        return Objects.equals(oldItem.getPackageName(), newItem.getPackageName()) && Objects.equals(oldItem.getVersionName(), newItem.getVersionName()) && oldItem.getApkSize() == newItem.getApkSize() && Objects.equals(oldItem.getApkVersionName(), newItem.getApkVersionName());
    }
}
