package com.elrerex.app.ibu;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.r;

import app.elrerex.com.libsaf.SafFileWriter;

import com.elrerex.app.ibu.base.BaseViewModel;
import com.elrerex.app.ibu.base.resource.ErrorResult;
import com.elrerex.app.ibu.base.resource.Event;
import com.elrerex.app.ibu.base.resource.SuccessResult;
import com.elrerex.app.ibu.logging.Logger;
import com.elrerex.app.ibu.model.ApkInfo;
import com.elrerex.app.ibu.support.BackupFolderUtil;
import com.elrerex.app.ibu.support.IconUtil;
import com.elrerex.app.ibu.support.PackageLoader;
import com.elrerex.app.ibu.util.ExtensionsKt;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import kotlin.h_2;
import kotlin.j.e;

public final class MainViewModel extends BaseViewModel {

    private final String tag = "MainModel";

    private final r<Integer> countData = ExtensionsKt.liveDataOf(new r(), 0);

    private final r<String> dirData = ExtensionsKt.liveDataOf(new r(), "");

    private String currentDir;

    private final r<Event<Boolean>> statusData = new r();

    private List<ApkInfo> apks;
    private List<ApkInfo> userApks;

    public MainViewModel(Application application) {
        super(application);
    }

    public static final FilenameFilter getApkFilter(MainViewModel viewModel) {
        return viewModel.apkFilter;
    }

    private final FilenameFilter apkFilter = ApkFileFilter.instance;

    @Override
    public String logTag() {
        return tag;
    }

    public final r<Integer> getCount() {
        return countData;
    }

    public final r<String> getDirData() {
        return dirData;
    }

    public final void setCurrentDir(String currentDir) {
        this.currentDir = currentDir;
    }

    public final String getCurrentDir() {
        return currentDir;
    }

    public final r<Event<Boolean>> getStatusData() {
        return statusData;
    }

    public final void setApks(List<ApkInfo> apks) {
        this.apks = apks;
    }

    public final void setUserApks(List<ApkInfo> userApks) {
        this.userApks = userApks;
    }

    /**
     * Synchronized on this so two callers can't load at once. The cached list is reused unless
     * force is true or it is null, so a null result is retried on the next call.
     */
    public final List<ApkInfo> loadApks(boolean force) {
        synchronized(this) {
            if (force || apks == null) {
                apks = BackupFolderUtil.INSTANCE.getBackedUpApps((Context) getApp());
            }

            return apks;
        }
    }

    /**
     * Same caching rule for installed packages. It shares the lock with loadApks, so the two loads
     * never run in parallel.
     */
    public final List<ApkInfo> loadUserApks(boolean force) {
        synchronized (this) {
            if (force || userApks == null) {
                userApks = PackageLoader.INSTANCE.loadPackages((Context) this.getApp(), false);
            }

            return userApks;
        }
    }

    public final void copyApksTo(String dirPath) {
        if (!e.b(dirPath, MainActivity.Companion.getPathSuffix(), false, 2, null)) {
            dirPath = dirPath + MainActivity.Companion.getPathSuffix();
        }

        Logger.debug(logTag(), "copyApksTo: " + dirPath);
        com.mikepenz.iconics.b_2 icon = IconUtil.createDefaultIcon((Context) getApp(), CommunityMaterial.b.cmd_micro_sd);
        // The indicator is turned on before the task starts, and the finally block turns it off
        // whether the copy succeeds or throws.
        getLoadingIndicator().b(kotlin.g_2.a(true, icon));
        // A copy is needed because dirPath is reassigned above, and a local class can only capture
        // effectively final locals.
        final String path = dirPath;
        // runs the copy on a background thread
        final class CopyApksTask extends kotlin.f.b.e implements kotlin.f.a.a {
            @Override
            public Object a() {
                copyApks();
                return h_2.a;
            }

            public final void copyApks() {
                try {
                    // Copies from BackupFolder.backupDir into path, keeping only names the apk
                    // filter accepts.
                    SafFileWriter
                            .create(MainViewModel.this.getApp())
                            .copyFolder(
                            getApp(),
                            BackupFolder.backupDir,
                            new File(path),
                            getApkFilter(MainViewModel.this),
                            false);
                    getErrorState()
                            .a(
                                    new SuccessResult(
                                            getApp().getString(
                                                    R.string.op_succeed)
                                                    + " - " + path));
                } catch (Throwable e) {
                    ExtensionsKt.logException(MainViewModel.this, e, "Failed to copy apks to sdcard");
                    String message = e.getMessage();
                    getErrorState().a(new ErrorResult(message == null ? "Failed to copy apks" : message));
                } finally {
                    getLoadingIndicator().a(kotlin.g_2.a(false, null));
                }
            }

            CopyApksTask() {
                super(0);
            }
        }

        kotlin.c.a.a(false, false, null, null, 0, new CopyApksTask(), 31, null);
    }


}
