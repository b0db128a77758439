/*
 * Tells DiffUtil how to compare ApkInfo rows in the APK list. An entry keeps its identity through
 * its source directory path, and its row is redrawn when any compared field differs.
 */
package com.elrerex.app.ibu.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.elrerex.app.ibu.model.ApkInfo;

import java.util.Objects;

final class ApkDiffCallback extends DiffUtil.ItemCallback<ApkInfo> {
    public ApkDiffCallback() {
    }

    @Override
    public boolean areItemsTheSame(ApkInfo oldItem, ApkInfo newItem) {
        return Objects.equals(oldItem.getSourceDir(), newItem.getSourceDir());
    }

    @Override
    public boolean areContentsTheSame(ApkInfo oldItem, ApkInfo newItem) {
        // The package name is not compared here. Objects.equals treats two null fields as equal.
        return Objects.equals(oldItem.getAppName(), newItem.getAppName()) && oldItem.isInstalled() == newItem.isInstalled() && Objects.equals(oldItem.getVersionName(), newItem.getVersionName()) && oldItem.getApkSize() == newItem.getApkSize() && Objects.equals(oldItem.getApkVersionName(), newItem.getApkVersionName());
    }
}
