/*
 * Shows the user's installed apps in a grid, lets the user pick one or several of them, and hands
 * backup, uninstall, app-info and store actions to the screen's models. The fragment observes
 * LiveData from its own AppsModel and from a MainViewModel shared across the activity. Loaded
 * lists are pushed to the shared model, filtered by the current search text off the main thread,
 * and submitted to the adapter, while state values switch the visible child view and the progress
 * indicators. Multi-selection runs through a support ActionMode whose callback reads the adapter's
 * selection tracker. Package-change events only set a flag, and the reload waits for the next
 * resume.
 */
package com.elrerex.app.ibu.apps

import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elrerex.app.ibu.AppPreferences
import com.elrerex.app.ibu.MainActivity
import com.elrerex.app.ibu.MainViewModel
import com.elrerex.app.ibu.PackagesChangedEvent
import com.elrerex.app.ibu.R
import com.elrerex.app.ibu.base.BaseFragment
import com.elrerex.app.ibu.base.BaseViewModel.ContentState
import com.elrerex.app.ibu.logging.Logger
import com.elrerex.app.ibu.model.ApkInfo
import com.elrerex.app.ibu.support.ActivityUtils
import com.elrerex.app.ibu.support.DeviceUtil
import com.elrerex.app.ibu.support.ScreenUtil
import com.elrerex.app.ibu.rating.RatingHelper
import com.elrerex.app.ibu.util.currentValue
import com.elrerex.app.ibu.util.logDebug
import com.elrerex.app.ibu.util.logMessage
import com.elrerex.app.ibu.util.showFragmentResult
import com.mikepenz.iconics.utils.IconicsMenuInflaterUtil
import com.shehabic.droppy.DroppyMenuCustomItem
import com.shehabic.droppy.DroppyMenuItem
import com.shehabic.droppy.DroppyMenuPopup
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.res.DimensionRes
import org.androidannotations.annotations.sharedpreferences.Pref

@EFragment(R.layout.appsfrag)
open class AppsFragment : BaseFragment() {
    private val tagName = "AppsFrag"

    @Pref
    lateinit var preferences: AppPreferences

    @Bean
    lateinit var ratingHelper: RatingHelper

    override fun isEventsEnabled(): Boolean = true

    override val logTag: String get() = tagName

    private lateinit var mainModel: MainViewModel
    private lateinit var appsModel: AppsModel
    private lateinit var adapter: AppListAdapter

    private var reloadPending = false

    /**
     * Registers this fragment on the host as installedFragment; if the host is not a MainActivity,
     * the safe cast makes this do nothing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? MainActivity)?.installedFragment = this
    }

    override fun readArguments() {
        logMessage("initModel: ")
        // MainViewModel is scoped to the activity and AppsModel to this fragment. Both lateinit
        // models are set here, and any observer or handler that reads them earlier would throw.
        // Without an activity an exception is thrown.
        activity?.let { fragmentActivity ->
            mainModel = ViewModelProviders.of(fragmentActivity).get(MainViewModel::class.java)
            appsModel = ViewModelProviders.of(this).get(AppsModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    override fun initViews() {
        logMessage("observeModel")

        // Each new rating score value asks the helper to show its prompt if one is due.
        appsModel.ratingScore.observe(this, Observer {
            logDebug("check scores")
            ratingHelper.showIfDue()
        })

        appsModel.errorState.observe(this, Observer {
            showFragmentResult(it)
        })

        appsModel.progressState.observe(this, Observer { inProgress ->
            requireView().findViewById<SmoothProgressBar>(R.id.v_progress).visibility = if (inProgress) View.VISIBLE else View.GONE
        })

        // After each new app list is shared with the main model, a coroutine builds the list the
        // grid shows.
        appsModel.apps.observe(this, Observer<List<ApkInfo>> { list ->
            logMessage("apps updated " + list.size)
            mainModel.setUserApks(list)

            // the fragment itself is the coroutine scope
            launch {
                // Reads the model's current value, not the observer argument. With an empty query
                // the list goes to the adapter unfiltered.
                var sourceList = appsModel.apps.value
                if (appsModel.searchQuery.isNotEmpty()) {
                    sourceList = withContext(Dispatchers.IO) {
                        this@AppsFragment.logMessage("filter with " + appsModel.searchQuery)
                        // Case-insensitive substring match on appName; apps with a null name are
                        // dropped. With query "cam", "Camera" is kept and "Clock" is not.
                        appsModel.apps.value?.filter {
                            it.appName?.contains(appsModel.searchQuery, ignoreCase = true) == true
                        }
                    }
                }

                sourceList?.let {
                    this@AppsFragment.logMessage("observeModel: submitList " + it.size)
                    // The selection tracker works by adapter position, so any open action mode is
                    // ended first. Its destroy callback clears the selection, and old positions
                    // cannot then mark items in the new list.
                    actionMode?.finish()
                    adapter.submitList(it)
                }
            }
        })

        appsModel.contentState.observe(this, Observer { contentState ->
            logMessage("pageStatus -> $contentState")
            val contentLayout = requireView().findViewById<FrameLayout>(R.id.v_content)

            // LOADING shows the loading view, NO_ITEMS the empty view, and CONTENT or any other
            // state the swipe-refresh grid.
            val contentView: View = when (contentState) {
                ContentState.LOADING -> {
                    requireView().findViewById<View>(R.id.v_loading)
                }
                ContentState.NO_ITEMS -> {
                    requireView().findViewById(R.id.v_no_item)
                }
                ContentState.CONTENT -> {
                    requireView().findViewById(R.id.v_grid_refresh)
                }
                else -> {
                    requireView().findViewById(R.id.v_grid_refresh)
                }
            }

            ActivityUtils.showChild(contentLayout, contentView)
        })

        // Stops the pull-to-refresh spinner once loading is false or null, and only if it is still
        // spinning.
        appsModel.loadingState.observe(this, Observer { loading ->
            if (loading != true && requireView().findViewById<SwipeRefreshLayout>(R.id.v_grid_refresh).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.v_grid_refresh).isRefreshing = false
            }
        })

        // Any page change ends selection mode, so a selection never survives a switch to another
        // page.
        mainModel.currentPage.observe(this, Observer {
            if (selectionMode) {
                actionMode?.finish()
            }
        })

        // The edit event is only read while page 0 is current; a non-null contentIfNotHandled
        // result starts action mode.
        mainModel.editEvent.observe(this, Observer { booleanEvent ->
            if (mainModel.currentPage.currentValue() == 0) {
                booleanEvent.contentIfNotHandled?.let {
                    enterActionMode()
                }
            }
        })

        // Only a query that differs from the stored one is saved and triggers a load without a
        // forced reload, so repeated values cause no extra work.
        mainModel.searchFilter.observe(this, Observer { queryText ->
            logMessage("observeModel: queryText = $queryText")
            if (queryText != appsModel.searchQuery) {
                appsModel.searchQuery = queryText
                onViewReady(false)
            }
        })
    }

    override fun loadData() {
        super.loadData()
        logMessage("lazyLoad: ")
    }

    @JvmField
    @DimensionRes
    protected var gridSpacing: Float = 0f

    /**
     * Runs after the views are injected. The adapter must exist here before the apps observer
     * submits a list, and activity!! throws if the fragment is detached.
     */
    @AfterViews
    fun configureViews() {
        Logger.verbose(logTag, "configureViews")
        adapter = AppListAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.v_grid).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.v_grid).layoutManager = GridLayoutManager(activity, ScreenUtil.widthFraction(3, gridSpacing, activity!!))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<RecyclerView>(R.id.v_grid).isNestedScrollingEnabled = true
        }

        // Pull-to-refresh and a tap on the empty-state text both force a full reload.
        requireView().findViewById<SwipeRefreshLayout>(R.id.v_grid_refresh).setOnRefreshListener { onViewReady(true) }

        requireView().findViewById<TextView>(R.id.v_no_item_txt).setOnClickListener { onViewReady(true) }
    }

    /**
     * Event-bus handler, active because isEventsEnabled returns true. It only sets a flag, so a
     * package change while the screen is in the background triggers a single reload on the next
     * resume.
     */
    @Suppress("unused")
    fun onEvent(event: PackagesChangedEvent) {
        logMessage("onEvent: $event")
        reloadPending = true
    }

    override fun onResume() {
        super.onResume()
        logDebug("onResume")

        // The flag is cleared before reloading, so many events before one resume give one reload.
        if (reloadPending) {
            reloadPending = false
            onViewReady(true)
        }
        // Works through the uninstall queue one package per resume. With packages A, B and C
        // selected, the menu starts A, the next resume starts B and the one after starts C.
        if (appsModel.selectedPackages.isNotEmpty()) {
            val pkg = appsModel.selectedPackages.removeAt(0)
            Logger.debug(logTag, "To be uninstalled - $pkg")
            appsModel.uninstallClicked(pkg)
        }
    }

    /**
     * Passes the reload flag straight to the model's loadApps, along with the shared main model.
     */
    override fun onViewReady(reload: Boolean) {
        logMessage("loadData")

        appsModel.loadApps(reload, mainModel)
    }

    /**
     * Kept so observers can end the mode. selectionMode is true from onCreateActionMode until
     * onDestroyActionMode.
     */
    var actionMode: ActionMode? = null
    var selectionMode: Boolean = false

    protected fun enterActionMode() {
        Logger.debug(logTag, "enterActionMode")
        // The cast throws if the fragment has no activity or the host is not an AppCompatActivity.
        actionMode = (activity as AppCompatActivity).startSupportActionMode(ActionModeCallback())
    }

    private inner class ActionModeCallback : ActionMode.Callback {
        /**
         * Inflates the action menu through Iconics and switches clicks into selection mode before
         * the first item is marked.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            activity?.let { act ->
                IconicsMenuInflaterUtil.inflate(act.menuInflater, act, R.menu.app_list_action_mode, menu)
            }
            selectionMode = true
            mode.setTitle(getString(R.string.pls_select))
            onPrepareActionMode(mode, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        /**
         * Select-all always runs. Any other item is ignored while nothing is selected. The method
         * always returns true, so every click counts as handled.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when {
                item.itemId == R.id.menu_select_all -> Logger.debug(logTag, "menu_select_all clicked").also { adapter.selectionTracker.selectAll() }

                adapter.selectionTracker.selectedPositions.isEmpty() -> Logger.debug(logTag, "no item selected. do nothing.")

                else -> when (item.itemId) {
                    R.id.menu_uninstall -> {
                        Logger.debug(logTag, "menu_uninstall clicked")
                        // The queue is rebuilt from the selected items, skipping null or blank
                        // package names. Only the first uninstall starts now, and onResume starts
                        // the rest.
                        appsModel.selectedPackages.clear()
                        adapter.selectionTracker.selectedItems.forEach {
                            if (it.packageName?.isNotBlank() == true) {
                                appsModel.selectedPackages.add(it.packageName!!)
                            }
                        }
                        appsModel.selectedPackages.removeFirstOrNull()?.let { appsModel.uninstallClicked(it) }
                        mode.finish()
                    }
                    R.id.menu_backup -> {
                        Logger.debug(logTag, "menu_backup clicked")
                        // All selected apps go to the model in one backupSelected call as a vararg
                        // array.
                        adapter.selectionTracker.selectedItems
                                .toTypedArray().let { array: Array<ApkInfo> -> appsModel.backupSelected(*array) }
                        mode.finish()
                    }
                }
            }
            return true
        }

        /**
         * Clears the selection whether the mode ended by the user or by finish(), so the next mode
         * starts empty.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            selectionMode = false
            adapter.selectionTracker.clearSelection()
        }
    }

    fun onItemLongClick(holder: AppListAdapter.AppViewHolder, app: ApkInfo): Boolean {
        logMessage("long click on layoutPosition:${holder.layoutPosition}")
        // Action mode is entered before the item is marked, so that later taps toggle selection
        // instead of opening the options menu. A running mode is kept, so earlier picks stay.
        if (!selectionMode) enterActionMode()
        adapter.selectionTracker.setItemSelected(holder.layoutPosition, true)
        return true
    }

    /**
     * In selection mode a tap toggles the item; otherwise it opens the options popup anchored on
     * the item's view.
     */
    fun onItemClick(holder: AppListAdapter.AppViewHolder, apk: ApkInfo) {
        logMessage("click on layoutPosition:${holder.layoutPosition}")
        if (selectionMode) {
            adapter.selectionTracker.toggleItem(holder.layoutPosition)
        } else {
            showOptionsMenu(holder.containerView, apk)
        }
    }

    private fun showOptionsMenu(view: View, apk: ApkInfo) {
        logMessage("show options")
        activity?.let {
            val popupBuilder = DroppyMenuPopup.Builder(it, view)
            // The version header and its separator are only added when the app has a version name.
            if (apk.apkVersionName != null) {
                it.layoutInflater.inflate(R.layout.pkgname_item, null).findViewById<TextView>(R.id.v_pkgname).let { tv: TextView ->
                    tv.text = "{cmd-content-save} V" + apk.apkVersionName
                    popupBuilder.addMenuItem(DroppyMenuCustomItem(tv)).addSeparator()
                }
            }
            popupBuilder.addMenuItem(DroppyMenuItem(it.getString(R.string.backup_install_file)))
                    .addMenuItem(DroppyMenuItem(it.getString(R.string.uninstall)))
                    .addMenuItem(DroppyMenuItem(it.getString(R.string.backup_and_uninstall)))
                    .addSeparator()
                    .addMenuItem(DroppyMenuItem(it.getString(R.string.app_info)))
                    .addMenuItem(DroppyMenuItem(it.getString(R.string.playstore)))

            popupBuilder.setOnClick { _, position ->
                logMessage("Clicked on " + apk.appName)

                // Position 0 backs up, 1 uninstalls, 2 does both, 3 opens app info and 4 opens the
                // store; any other position does nothing.
                when (position) {
                    0 -> backupApp(apk)
                    1 -> uninstallApp(apk)
                    2 -> backupAndUninstallApp(apk)
                    3 -> showAppInfo(apk)
                    4 -> openPlayStore(apk)
                }
            }
            // The popup is not set to open on anchor clicks; it is shown right away by the show
            // call below.
            popupBuilder.triggerOnAnchorClick(false)

            popupBuilder.build().show()
        }
    }

    /**
     * These helpers only forward the chosen app. The two DeviceUtil calls are skipped when the
     * fragment has no activity.
     */
    private fun openPlayStore(apk: ApkInfo) {
        activity?.let { DeviceUtil.openPlayStore(it, apk) }
    }

    private fun showAppInfo(apk: ApkInfo) {
        activity?.let { DeviceUtil.showAppInfo(it, apk) }
    }

    private fun backupAndUninstallApp(apk: ApkInfo) {
        appsModel.backupAndUninstall(apk)
    }

    private fun uninstallApp(apk: ApkInfo) {
        appsModel.uninstallClicked(apk)
    }

    private fun backupApp(apk: ApkInfo) {
        appsModel.backupSelected(apk)
    }

    companion object {
        fun build(): AppsFragment {
            return AppsFragment_.builder().create()
        }
    }
}
