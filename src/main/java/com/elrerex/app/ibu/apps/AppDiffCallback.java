package com.elrerex.app.ibu.apps;

import androidx.recyclerview.widget.DiffUtil;

import com.elrerex.app.ibu.model.ApkInfo;

import java.util.Objects;

/**
 * Items are matched by package name. Contents compare package name, version name, APK size and APK
 * version name, but not app name or install state.
 */
final class AppDiffCallback extends DiffUtil.ItemCallback<ApkInfo> {
    public AppDiffCallback() {
    }

    @Override
    public boolean areItemsTheSame(ApkInfo oldItem, ApkInfo newItem) {
        return Objects.equals((Object) oldItem.getPackageName(), (Object) newItem.getPackageName());
    }

    @Override
    public boolean areContentsTheSame(ApkInfo oldItem, ApkInfo newItem) {
        return Objects.equals((Object) oldItem.getPackageName(), (Object) newItem.getPackageName()) && Objects.equals((Object) oldItem.getVersionName(), (Object) newItem.getVersionName()) && oldItem.getApkSize() == newItem.getApkSize() && Objects.equals((Object) oldItem.getApkVersionName(), (Object) newItem.getApkVersionName());
    }
}
