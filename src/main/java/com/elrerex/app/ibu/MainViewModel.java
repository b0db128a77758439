/*
 * Holds the main screen's state, and loads, caches and copies backed-up APKs. The page and search
 * filter live in LiveData with starting values 0 and "", and edits are signalled through an Event
 * wrapper. loadApks and loadUserApks fill their lists lazily under the object's lock. copyApksTo
 * shows a loading indicator, copies the backup folder's APKs on a new thread, posts a success or
 * error result and hides the indicator.
 */
package com.elrerex.app.ibu;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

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

import kotlin.Pair;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainViewModel extends BaseViewModel {

    private final String tag = "MainModel";

    private final MutableLiveData<Integer> currentPageData = ExtensionsKt.liveDataOf(new MutableLiveData<>(), 0);

    private final MutableLiveData<String> searchFilter = ExtensionsKt.liveDataOf(new MutableLiveData<>(), "");

    /**
     * A plain field, separate from searchFilter, so setting it notifies no observer.
     */
    private String searchQuery;

    private final MutableLiveData<Event<Boolean>> editEvent = new MutableLiveData<>();

    private List<ApkInfo> apks;
    private List<ApkInfo> userApks;

    public MainViewModel(Application application) {
        super(application);
    }

    private final FilenameFilter apkFilter = ApkFileFilter.instance;

    @Override
    public String getLogTag() {
        return tag;
    }

    public final MutableLiveData<Integer> getCurrentPage() {
        return currentPageData;
    }

    public final MutableLiveData<String> getSearchFilter() {
        return searchFilter;
    }

    public final void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public final String getSearchQuery() {
        return searchQuery;
    }

    public final MutableLiveData<Event<Boolean>> getEditEvent() {
        return editEvent;
    }

    public final void setApks(List<ApkInfo> apks) {
        this.apks = apks;
    }

    public final void setUserApks(List<ApkInfo> userApks) {
        this.userApks = userApks;
    }

    /**
     * The null check and the load share the object's lock, so two threads racing on a null list
     * load it once, and force reloads even when the list is cached. loadUserApks uses the same
     * lock, so either load blocks the other.
     */
    public final List<ApkInfo> loadApks(boolean force) {
        synchronized(this) {
            if (force || apks == null) {
                apks = BackupFolderUtil.INSTANCE.getBackedUpApps(getApp());
            }

            return apks;
        }
    }

    public final List<ApkInfo> loadUserApks(boolean force) {
        synchronized (this) {
            if (force || userApks == null) {
                userApks = PackageLoader.INSTANCE.loadPackages(getApp(), false);
            }

            return userApks;
        }
    }

    public final void copyApksTo(String dirPath) {
        // The backup path is appended as is, with no separator added, unless dirPath already ends
        // with it, so passing in the result again does not double the suffix.
        if (!dirPath.endsWith(MainActivity.Companion.getBackupPath())) {
            dirPath = dirPath + MainActivity.Companion.getBackupPath();
        }

        Logger.debug(getLogTag(), "copyApksTo: " + dirPath);
        com.mikepenz.iconics.IconicsDrawable icon = IconUtil.createDefaultIcon(getApp(), CommunityMaterial.Icon2.cmd_micro_sd);
        // setValue is LiveData's main-thread setter, so this method must be called on the main
        // thread; the worker below uses postValue instead.
        getLoadingIndicator().setValue(new Pair<>(true, icon));
        // dirPath is reassigned above, so a final copy is needed for the inner class to capture
        // it.
        final String path = dirPath;
        // runs the copy on a background thread
        final class CopyApksTask extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                copyApks();
                return Unit.INSTANCE;
            }

            public final void copyApks() {
                try {
                    SafFileWriter
                            .create(getApp())
                            .copyFolder(
                            getApp(),
                            BackupFolder.backupDir,
                            new File(path),
                            apkFilter,
                            false);
                    getErrorState()
                            .postValue(
                                    new SuccessResult(
                                            getApp().getString(
                                                    R.string.op_succeed)
                                                    + " - " + path));
                } catch (Throwable e) {
                    ExtensionsKt.logException(MainViewModel.this, e, "Failed to copy apks to sdcard");
                    String message = e.getMessage();
                    // A null exception message falls back to fixed text, so ErrorResult always
                    // gets a string.
                    getErrorState().postValue(new ErrorResult(message == null ? "Failed to copy apks" : message));
                } finally {
                    // Runs after success and failure alike, so the indicator is always hidden.
                    getLoadingIndicator().postValue(new Pair<>(false, null));
                }
            }

            CopyApksTask() {
                super(0);
            }
        }

        // The arguments are start, isDaemon, class loader, name, priority and block: the thread
        // starts at once as a non-daemon thread, and a priority of -1 leaves the default.
        ThreadsKt.thread(true, false, null, null, -1, new CopyApksTask());
    }


}
