/*
 * Holds the list of backed-up APKs for the adapter and runs the load, install and delete actions
 * on it. loadApks takes backups from MainViewModel and copies the versionName of each matching app
 * from loadUserApks onto the backup as apkVersionName. It then sorts by the apkListSortBy
 * preference and publishes the result to apks. installApk resolves the backup file, opens it with
 * an ACTION_VIEW intent and posts PackagesChangedEvent, while deleteApk removes the file and
 * republishes the list without that entry.
 */
package com.elrerex.app.ibu.adapter

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import com.elrerex.app.ibu.MainViewModel
import com.elrerex.app.ibu.PackagesChangedEvent
import com.elrerex.app.ibu.R
import com.elrerex.app.ibu.base.BaseViewModel
import com.elrerex.app.ibu.base.resource.Resource
import com.elrerex.app.ibu.logging.Logger
import com.elrerex.app.ibu.model.ApkInfo
import com.elrerex.app.ibu.support.BackupFolderUtil
import de.greenrobot.event.EventBus
import com.elrerex.app.ibu.util.currentValue
import com.elrerex.app.ibu.util.listSize
import com.elrerex.app.ibu.util.logMessage
import java.util.Arrays

class ApksModel(app: Application) : BaseViewModel(app) {

    override val logTag: String = "ApksModel"

    val apks = MutableLiveData<List<ApkInfo>>()

    val pendingInstalls = ArrayList<Pair<String, Int>>()

    override fun shouldShowEmptyState() = apks.listSize() == 0

    var searchQuery = ""

    fun loadApks(mainModel: MainViewModel?) {
        runLoad {
            val list = background {
                Logger.d(logTag, "runLoad apks")
                var list = listOf<ApkInfo>()
                // If mainModel is null or returns null, the list stays empty and that empty list
                // is still published.
                val backedUpApks = mainModel?.loadApks(true)
                if (backedUpApks != null) {
                    val installedApps = mainModel?.loadUserApks(false)
                    if (installedApps != null) {
                        var title: String?
                        for (apk in backedUpApks) {
                            title = findVersionName(installedApps, apk.packageName)
                            // A backup whose package has no match gets null here, which replaces
                            // any earlier apkVersionName.
                            apk.apkVersionName = title
                        }
                    }
                    list = sortApks(backedUpApks)
                }
                logMessage("loaded ${list.size}")
                list
            }
            apks.value = list
        }
    }

    /**
     * A null packageName or no match returns null; if several entries match, the first one wins.
     */
    private fun findVersionName(list: List<ApkInfo>, packageName: String?): String? {
        return packageName?.let {
            list.find{ it.packageName == packageName }?.versionName
        }
    }

    private fun sortApks(appList: List<ApkInfo>): List<ApkInfo> {
        Logger.d(logTag, "sort Apps")
        // The preference is matched by substring, in the order checked below. A value containing
        // both 'apksize' and 'asc' sorts by size ascending. Any value without 'asc' sorts
        // descending, and a value with none of the keys keeps the input order.
        val appSortOption = prefs.apkListSortBy.get()
        val ascending = appSortOption.contains("asc")
        val apksArray = appList.toTypedArray()
        when {
            // Arrays.sort on objects is stable, so ties keep the order returned by loadApks.
            appSortOption.contains("lastmodified") -> Arrays.sort(apksArray, LastModifiedComparator(ascending))
            appSortOption.contains("apksize") -> Arrays.sort(apksArray, ApkSizeComparator(ascending))
            appSortOption.contains("name") -> Arrays.sort(apksArray, NameComparator(ascending))
        }
        return arrayListOf(*apksArray)
    }

    fun installApk(apk: ApkInfo) {
        logMessage("installApkClicked: ${apk.packageName} - ${apk.versionName}")
        installApk(apk.packageName, apk.versionCode)
    }

    fun installApk(packageName: String?, versionCode: Int) {
        logMessage("installApkClicked: $packageName - $versionCode")
        // A null packageName is ignored without showing progress.
        packageName?.let {
            runProgress {
                launchInstaller(packageName, versionCode)
                // The event is posted right after the installer activity starts, not after the
                // installation finishes.
                EventBus.getDefault().post(PackagesChangedEvent())
            }
        }
    }

    private fun launchInstaller(packageName: String, versionCode: Int) {
        val apkFile = BackupFolderUtil.INSTANCE.getApkFile(packageName, versionCode)
        Logger.v(logTag, "install apk ${apkFile.absolutePath}")
        val intent = Intent(Intent.ACTION_VIEW)
        // From Android N, file URIs cannot be handed to other apps, so a FileProvider content URI
        // with read permission is used instead. The authority string must match a declared
        // provider.
        val apkUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // NEW_TASK is needed because startActivity is called on the Application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            FileProvider.getUriForFile(app, "com.elrerex.app.ibu.provider", apkFile)
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            Uri.fromFile(apkFile)
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        app.startActivity(intent)
    }

    fun deleteApk(apk: ApkInfo) {
        logMessage("deleteApkClicked: $apk")

        runProgress(refresh = true) {
            val list = background {
                val apkFile = BackupFolderUtil.INSTANCE.getApkFile(apk.packageName, apk.versionCode)

                logMessage("delete apk file ${apkFile.absolutePath}")
                // If the delete fails, the block returns null and apks is left unchanged.
                val deleted = apkFile.delete()
                if (deleted) {
                    logMessage("delete done.")
                    // Entries are removed by sourceDir, so any loaded entry with the same
                    // sourceDir disappears as well.
                    apks.currentValue()?.filter {
                        it.sourceDir != apk.sourceDir
                    }?.toList() ?: run {
                        // no loaded list to update, report the deletion instead
                        errorState.postValue(Resource(Resource.ResultType.SUCCESS, app.getString(R.string.deleted)))
                        null
                    }
                } else {
                    null
                }
            }
            if (list != null)
                apks.value = list
        }
    }
}
