/*
 * A view model that loads the user's installed apps, sorts them by a stored preference, and backs
 * up or uninstalls them on request. loadApps asks the MainViewModel for the installed APK list and
 * the backed-up list in a background task, copies each backed-up version name onto the matching
 * installed entry, sorts the result with sortApps and publishes it to apps. The backup and
 * uninstall actions run on the IO dispatcher. They copy APK files into the backup folder or start
 * the system uninstall screen, then post RefreshEvent or PackagesChangedEvent on the EventBus and
 * report success through errorState.
 */
package com.elrerex.app.ibu.apps

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.elrerex.app.ibu.BackupFolder
import com.elrerex.app.ibu.MainViewModel
import com.elrerex.app.ibu.PackagesChangedEvent
import com.elrerex.app.ibu.R
import com.elrerex.app.ibu.RefreshEvent
import com.elrerex.app.ibu.base.BaseViewModel
import com.elrerex.app.ibu.base.resource.Resource
import com.elrerex.app.ibu.logging.Logger
import com.elrerex.app.ibu.model.ApkInfo
import com.elrerex.app.ibu.support.NaturalOrderComparator
import com.elrerex.app.ibu.rating.UiRatingHelper
import com.elrerex.app.ibu.util.liveDataOf
import com.elrerex.app.ibu.util.listSize
import com.elrerex.app.ibu.util.logMessage
import de.greenrobot.event.EventBus
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

class AppsModel(app: Application) : BaseViewModel(app) {
    override val logTag = "AppsModel"

    val apps = MutableLiveData<List<ApkInfo>>()
    val selectedPackages = ArrayList<String>()

    private val searchResults = MutableLiveData<List<ApkInfo>>()

    /**
     * Starts at 0 and is replaced by the score UiRatingHelper returns after each backupSelected
     * call.
     */
    val ratingScore = MutableLiveData<Int>().liveDataOf(0)
    var searchQuery = ""

    /**
     * The empty state shows when listSize reports zero items for apps.
     */
    override fun shouldShowEmptyState(): Boolean = apps.listSize() == 0

    fun loadApps(forceReload: Boolean, mainVm: MainViewModel?) {
        runLoad {
            val result = background {
                logMessage("loadApps")
                // A reload happens only when it is forced or nothing has been loaded yet;
                // otherwise the current list is returned unchanged and unsorted.
                if (forceReload || apps.value == null) {
                    // If mainVm is null or loadUserApks returns null, the chain yields null and
                    // execution falls through to the empty list below.
                    mainVm?.let {
                        it.loadUserApks(true)?.also { userApks ->
                            // the labels are only filled in when the second list could be loaded
                            it.loadApks(false)?.let { backedUpApks ->
                                userApks.forEach { userApk ->
                                    userApk.apkVersionName = backedUpApks.findVersionName(userApk.packageName)
                                }
                            }
                        }
                    }?.let {
                        return@background sortApps(it)
                    }
                } else {
                    return@background apps.value
                }
                // This is the fallback, so a forced reload without a MainViewModel clears apps to
                // an empty list.
                ArrayList<ApkInfo>()
            }
            // A null result leaves apps untouched.
            result?.let {
                apps.value = it
            }
        }
    }

    /**
     * Returns the versionName of the first entry with the same package name. A null packageName or
     * no match gives null, which then overwrites apkVersionName.
     */
    private fun List<ApkInfo>.findVersionName(packageName: String?): String? {
        return packageName?.let {
            find { it.packageName == packageName }?.versionName
        }
    }

    private fun sortApps(result: List<ApkInfo>): List<ApkInfo> {
        Logger.debug(logTag, "sort Apps")

        // The preference is matched by substring, and the checks run in order: lastupdate, then
        // apksize, then name. A value containing "apksize" and "asc" sorts by size ascending. A
        // value matching none of the three keeps the input order.
        val ret = prefs.appListSortBy.get().let {
            val ascending = it.contains("asc")
            when {
                it.contains("lastupdate") -> {
                    result.sortedWith(LastUpdateComparator(ascending))
                }
                it.contains("apksize") -> {
                    result.sortedWith(ApkSizeComparator(ascending))
                }
                it.contains("name") -> {
                    result.sortedWith(NameComparator(ascending))
                }
                else -> {
                    result
                }
            }
        }

        // Always returns a new mutable copy, even when no sort was applied.
        return ret.toMutableList()
    }

    fun backupSelected(vararg selectedItems: ApkInfo) {
        logMessage("backupClicked")
        runProgress {
            withContext(Dispatchers.IO) {
                selectedItems.forEach {
                    backupApk(it)
                }
                // The score grows by the number of APKs backed up. postValue is used because this
                // runs off the main thread.
                ratingScore.postValue(UiRatingHelper.create(app).addScore(selectedItems.size))
            }
            EventBus.getDefault().post(RefreshEvent())

            errorState.value = (
                Resource(
                    Resource.ResultType.SUCCESS,
                    app.getString(R.string.archived) + " - " + app.getString(R.string.internal_storage) + "/ibu/backup"
                )
            )
        }
    }

    private fun backupApk(apk: ApkInfo) {
        val sourceLocation = File(apk.sourceDir)
        val dir = BackupFolder.ensureBackupDir()
        // A package com.x with versionCode 12 becomes com.x-12.apk, so backing up the same version
        // again targets the same file.
        val targetLocation = File(dir, apk.apkFileName())
        logMessage("backup to $targetLocation")
        FileUtils.copyFile(sourceLocation, targetLocation)
    }

    private fun ApkInfo.apkFileName() = "$packageName-$versionCode.apk"

    fun uninstallClicked(pkg: String) {
        Logger.verbose(logTag, "uninstallClicked")
        runProgress {
            withContext(Dispatchers.IO) {
                launchUninstall(pkg)
                EventBus.getDefault().post(PackagesChangedEvent())
            }
        }
    }

    /**
     * A null package name does nothing.
     */
    fun uninstallClicked(apk: ApkInfo) {
        Logger.verbose(logTag, "uninstallClicked")
        apk.packageName?.let {
            uninstallClicked(it)
        }
    }

    private fun uninstallPackage(apk: ApkInfo) {
        apk.packageName?.let { launchUninstall(it) }
    }

    private fun launchUninstall(packageName: String?) {
        try {
            val intent = Intent(Intent.ACTION_DELETE)
            // The new-task flag is needed because the activity is started from the application
            // context rather than from an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse("package:$packageName")
            app.startActivity(intent)
        } catch (e: Throwable) {
            Logger.logException(logTag, "Can't start uninstall", e)
        }
    }

    fun backupAndUninstall(apk: ApkInfo) {
        Logger.verbose(logTag, "backupAndUninstallClicked")
        runProgress {
            withContext(Dispatchers.IO) {
                // The backup is copied before the uninstall screen opens, so the file exists
                // before the app can be removed.
                backupApk(apk)
                EventBus.getDefault().post(RefreshEvent())
                // startActivity returns immediately, so PackagesChangedEvent is posted before the
                // user confirms the uninstall.
                uninstallPackage(apk)
                EventBus.getDefault().post(PackagesChangedEvent())
            }
            errorState.value = (
                Resource(
                    Resource.ResultType.SUCCESS,
                    app.getString(R.string.archived)
                )
            )
        }
    }

    /* Comparators */

    private class LastUpdateComparator(private val ascending: Boolean) : Comparator<ApkInfo> {
        /**
         * Descending order swaps the operands instead of negating the result. With lastUpdate
         * values 5 and 9, ascending returns -1 and descending returns 1.
         */
        override fun compare(o1: ApkInfo, o2: ApkInfo): Int {
            val d1: Long = if (ascending) {
                o1.lastUpdate
            } else {
                o2.lastUpdate
            }
            val d2: Long = if (ascending) {
                o2.lastUpdate
            } else {
                o1.lastUpdate
            }
            return when {
                d1 < d2 -> {
                    -1
                }
                d1 == d2 -> {
                    0
                }
                else -> {
                    1
                }
            }
        }
    }

    private class ApkSizeComparator(private val ascending: Boolean) : Comparator<ApkInfo> {
        /**
         * Uses the same operand swap as LastUpdateComparator, applied to apkSize. Equal sizes
         * return 0, so sortedWith keeps their original order.
         */
        override fun compare(o1: ApkInfo, o2: ApkInfo): Int {
            val f1: Long = if (ascending) {
                o1.apkSize
            } else {
                o2.apkSize
            }
            val f2: Long = if (ascending) {
                o2.apkSize
            } else {
                o1.apkSize
            }
            return when {
                f1 < f2 -> {
                    -1
                }
                f1 == f2 -> {
                    0
                }
                else -> {
                    1
                }
            }
        }
    }

    private class NameComparator(private val ascending: Boolean) : Comparator<ApkInfo> {
        override fun compare(o1: ApkInfo, o2: ApkInfo): Int {
            // A fresh NaturalOrderComparator is created on every comparison. Descending order is
            // achieved by swapping the two app names.
            val comp = NaturalOrderComparator()

            return if (ascending) {
                comp.compareStrings(o1.appName, o2.appName)
            } else {
                comp.compareStrings(o2.appName, o1.appName)
            }
        }

    }

}
