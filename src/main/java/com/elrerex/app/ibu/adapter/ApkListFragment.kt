/*
 * Shows APKs from ApksModel in a searchable grid and lets the user install, share, delete or serve
 * them from a local HTTP server on port 9999. readArguments binds a fragment-scoped ApksModel and
 * the activity-wide MainViewModel. initViews wires LiveData observers that filter and submit the
 * list and switch between the loading, empty and grid views, while onViewReady asks the model to
 * load. A tap opens a per-item popup, and a long press starts an action mode in which taps toggle
 * selection; the selecting flag and the actionMode field carry that state between callbacks.
 * Multi-select installs run one per onResume through model.pendingInstalls, and downloads start a
 * FileServer that the dialog button or onDestroy stops.
 */
package com.elrerex.app.ibu.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Log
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
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.elrerex.app.ibu.BackupFolder
import com.elrerex.app.ibu.MainActivity
import com.elrerex.app.ibu.MainViewModel
import com.elrerex.app.ibu.R
import com.elrerex.app.ibu.RefreshEvent
import com.elrerex.app.ibu.base.BaseFragment
import com.elrerex.app.ibu.base.BaseViewModel
import com.elrerex.app.ibu.base.resource.Event
import com.elrerex.app.ibu.base.resource.Resource
import com.elrerex.app.ibu.logging.Logger
import com.elrerex.app.ibu.model.ApkInfo
import com.elrerex.app.ibu.support.ActivityUtils
import com.elrerex.app.ibu.support.DeviceUtil
import com.elrerex.app.ibu.support.FileServer
import com.elrerex.app.ibu.support.FileUtil
import com.elrerex.app.ibu.support.IconUtil
import com.elrerex.app.ibu.support.NetworkUtil
import com.elrerex.app.ibu.support.ScreenUtil
import com.elrerex.app.ibu.support.StyledStringBuilder
import com.elrerex.app.ibu.rating.RatingHelper
import com.elrerex.app.ibu.util.currentValue
import com.elrerex.app.ibu.util.logDebug
import com.elrerex.app.ibu.util.logMessage
import com.elrerex.app.ibu.util.showFragmentResult
import com.elrerex.app.ibu.util.showHelpDialog
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.utils.IconicsMenuInflaterUtil
import com.shehabic.droppy.DroppyClickCallbackInterface
import com.shehabic.droppy.DroppyMenuItem
import com.shehabic.droppy.DroppyMenuPopup
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.SystemService
import org.androidannotations.annotations.res.DimensionRes

@EFragment(R.layout.apksfrag)
open class ApkListFragment : BaseFragment() {

    /**
     * Fragment-scoped model that holds the list, the search query, the UI states and the install
     * queue.
     */
    private lateinit var model: ApksModel
    /**
     * Activity-scoped model shared with the host activity; it receives the full APK list and
     * supplies the page, edit and search signals.
     */
    private lateinit var mainModel: MainViewModel
    private var lazyLoadEnabled: Boolean = true

    override val logTag: String = "ApksFrag"

    override fun isEventsEnabled() = lazyLoadEnabled

    /**
     * Injected by AndroidAnnotations; while it is null, downloadApks skips the wifi check.
     */
    @JvmField
    @SystemService
    var connectivityManager: ConnectivityManager? = null
    /**
     * Injected dimension, passed with 3 to ScreenUtil.widthFraction to get the grid's column
     * count.
     */
    @JvmField
    @DimensionRes
    protected var gridSpacing = 0f

    /**
     * The safe cast means a host other than MainActivity does not get the back-reference.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? MainActivity)?.archivedFragment = this
    }

    /**
     * Both models are lateinit, so this must run before any observer or onViewReady touches them;
     * with no activity, the shared model cannot exist and an exception is thrown.
     */
    override fun readArguments() {
        logMessage("initModel: ")
        mainModel = activity?.run {
            ViewModelProviders.of(this).get(MainViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
        model = ViewModelProviders.of(this).get(ApksModel::class.java)
    }

    override fun initViews() {
        logMessage("observeModel")
        // downloadApks also writes errorState when the server fails to start, so those errors
        // appear through this observer.
        model.errorState.observe(this, Observer<Resource<String>> { resource ->
            showFragmentResult(resource)
        })
        model.progressState.observe(this, Observer { inProgress: Boolean? ->
            val progressBar: SmoothProgressBar = requireView().findViewById(R.id.v_progress)
            // A null progress value throws here, so the model must post only true or false.
            progressBar.visibility = if (inProgress!!) View.VISIBLE else View.GONE
        })
        model.apks.observe(this, Observer<List<ApkInfo>> { apkInfos ->
            logMessage("apps updated " + apkInfos.size)
            // The shared model always gets the unfiltered list; only the grid sees the search
            // result.
            mainModel.setApks(apkInfos)
            // The filter rereads model.apks.value instead of using apkInfos. apps with a null
            // name never match a non-empty query, and the match ignores case, so "cam" keeps
            // "Camera".
            launch {
                val apks =
                    if (model.searchQuery.isNotEmpty()) {
                        withContext(Dispatchers.IO) {
                            this@ApkListFragment.logMessage("filter with " + model.searchQuery)
                            model.apks.value
                                ?.filter { apkInfo: ApkInfo -> apkInfo.appName?.contains(model.searchQuery, ignoreCase = true) ?: false }
                        }
                    } else {
                        model.apks.value
                    }
                if (apks != null) {
                    this@ApkListFragment.logMessage("observeModel: submitList " + apks.size)
                    // Selections are stored by adapter position, so ending the mode (which clears
                    // them) before a new list prevents them from pointing at other apps.
                    actionMode?.finish()
                    adapter.submitList(apks)
                }
            }
        })
        model.contentState.observe(this, Observer<BaseViewModel.ContentState?> { contentState: BaseViewModel.ContentState? ->
            logMessage("pageStatus -> $contentState")
            val contentLayout: FrameLayout = requireView().findViewById(R.id.v_content)
            // A null or unknown state falls back to the grid, so the content area is never left
            // without a visible child.
            val contentView: View = when (contentState) {
                BaseViewModel.ContentState.LOADING -> requireView().findViewById<View>(R.id.v_loading)
                BaseViewModel.ContentState.CONTENT -> requireView().findViewById<SwipeRefreshLayout>(R.id.v_grid_refresh)
                BaseViewModel.ContentState.NO_ITEMS -> requireView().findViewById<View>(R.id.v_no_item)
                else -> requireView().findViewById<SwipeRefreshLayout>(R.id.v_grid_refresh)
            }
            ActivityUtils.showChild(contentLayout, contentView)
        })
        // Any value other than true, including null, stops the pull-to-refresh spinner.
        model.loadingState.observe(this, Observer<Boolean?> { loading: Boolean? ->
            if (loading != true) {
                val refreshLayout: SwipeRefreshLayout =
                    requireView().findViewById(R.id.v_grid_refresh)
                if (refreshLayout.isRefreshing) {
                    refreshLayout.isRefreshing = false
                }
            }
        })
        // Switching pages ends any running selection so the action bar does not stay over another
        // page.
        mainModel.currentPage.observe(this, Observer<Int> { integer: Int? ->
            if (selecting) {
                actionMode?.finish()
            }
        })
        mainModel.editEvent.observe(this, Observer<Event<Boolean>> { event ->
            if (mainModel.currentPage.currentValue() == 1) {
                event.contentIfNotHandled?.let { enterActionMode() }
            }
        })
        mainModel.searchFilter.observe(this, Observer<String> { query ->
            logMessage("observeModel: queryText = $query")
            // Reloads only on a real change; the new query takes effect when the apks observer
            // runs its filter.
            if (query != model.searchQuery) {
                model.searchQuery = query
                onViewReady(false)
            }
        })
    }

    /**
     * Called by the generated subclass once the layout is inflated, so requireView() is valid
     * here.
     */
    @AfterViews
    fun configureViews() {
        Logger.verbose(logTag, "configureViews")
        adapter = ApkListAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.v_grid).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.v_grid).apply {
            layoutManager = GridLayoutManager(
                requireActivity(), ScreenUtil.widthFraction(3, gridSpacing, requireActivity())
            )
        }
        // Nested scrolling is set only on API 21 and above, where the platform view supports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) requireView().findViewById<RecyclerView>(R.id.v_grid).isNestedScrollingEnabled = true
        // Pull-to-refresh and a tap on the empty-state text both trigger the same reload.
        requireView().findViewById<SwipeRefreshLayout>(R.id.v_grid_refresh).setOnRefreshListener {
            onViewReady(true)
        }
        requireView().findViewById<TextView>(R.id.v_no_item_txt).setOnClickListener {
                onViewReady(true) }
    }

    /**
     * Both values of reload lead to the same loadApks call with the shared model.
     */
    override fun onViewReady(reload: Boolean) {
        logMessage("loadData")
        model.loadApks(mainModel)
    }

    override fun loadData() {
        super.loadData()
        logMessage("lazyLoad: ")
        // A RefreshEvent only sets the flag, so the reload waits until the base class calls
        // loadData, and the flag is cleared first so a single event causes a single reload.
        if (reloadPending) {
            reloadPending = false
            onViewReady(reload = true)
        }
    }

    /**
     * Marks that data changed instead of loading at once; loadData performs the deferred reload.
     */
    fun onEvent(event: RefreshEvent) {
        logMessage("onEvent: $event")
        reloadPending = true
    }

    // Starts the file server and shows the download address without any selected APK
    fun showDownloadDialog() {
        // With no APKs passed, the dialog's second step ends with a period instead of a list of
        // file names.
        downloadApks()
    }

    override fun onDestroy() {
        // Stops the server before teardown so port 9999 is released when the fragment goes away.
        stopFileService()
        super.onDestroy()
    }

    fun onItemLongClick(holder: ApkListAdapter.ViewHolder, apkInfo: ApkInfo): Boolean {
        // The mode is started before the item is selected, because creating it sets selecting,
        // which later clicks depend on. A running mode is kept, so earlier picks stay selected.
        if (!selecting) enterActionMode()
        // Returns true to report the long press as handled.
        adapter.selectionManager.setItemSelected(holder.layoutPosition, true)
        return true
    }

    private inner class ActionModeCallback : ActionMode.Callback {
        /**
         * Menu icons are inflated through Iconics, and selecting is set here, so every path that
         * starts the mode switches taps to toggling.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            activity?.let {
                IconicsMenuInflaterUtil.inflate(it.menuInflater, it, R.menu.apk_list_action_mode, menu)
            }
            selecting = true
            onPrepareActionMode(mode, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
            // Select-all is handled before the empty-selection check so it works when nothing is
            // selected yet.
            if (menuItem.itemId == R.id.menu_select_all) {
                Logger.debug(logTag, "menu_select_all clicked")
                adapter.selectionManager.selectAll()
                return true
            }

            // The other actions need at least one item, so with none they do nothing and the mode
            // stays open.
            if (adapter.selectionManager.selectedPositions.size == 0) {
                Logger.debug(logTag, "no item selected. do nothing.")
                return true
            }
            when (menuItem.itemId) {
                R.id.menu_install -> {
                    Logger.debug(logTag, "menu_install clicked")
                    // The queue is rebuilt from the selection: each entry pairs a package name
                    // with its version code, and items with a blank package name are skipped. The
                    // first entry is installed now and each later one on a following onResume. If
                    // no selected item has a package name, the list is empty and nothing installs.
                    model.pendingInstalls.clear()
                    for (apk in adapter.selectionManager.selectedItems) {
                        if (!apk.packageName.isNullOrBlank()) model.pendingInstalls.add(Pair(apk.packageName!!, apk.versionCode))
                    }
                    // When the list is empty, nothing is installed now and onResume finds no
                    // queue.
                    model.pendingInstalls.removeFirstOrNull()?.let { pair -> model.installApk(pair.first, pair.second) }
                    actionMode?.finish()
                }
                R.id.menu_send -> {
                    Logger.debug(logTag, "menu_send clicked")
                    activity?.let { FileUtil.shareApks(it, adapter.selectionManager.selectedItems) }
                    actionMode?.finish()
                }
                R.id.menu_download -> {
                    Logger.debug(logTag, "menu_download clicked")
                    val apks = adapter.selectionManager.selectedItems
                    // The selection is read before finish(), because ending the mode clears it.
                    downloadApks(*apks.toTypedArray())
                    actionMode?.finish()
                }
            }
            return true
        }

        /**
         * Runs on finish() or when the user closes the bar; it resets selecting and clears the
         * selection, which the finish() calls elsewhere rely on.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            selecting = false
            adapter.selectionManager.clearSelection()
        }
    }

    protected fun enterActionMode() {
        Logger.debug(logTag, "enterActionMode")
        // Throws if the host is not an AppCompatActivity; the mode is stored so observers and
        // actions can finish it.
        actionMode = (activity as AppCompatActivity).startSupportActionMode(ActionModeCallback())
    }

    override fun onResume() {
        super.onResume()
        logDebug("onResume")
        if (resumeReload) {
            resumeReload = false
            onViewReady(true)
        }
        // Takes one queued install per resume, so returning from each install starts the next
        // until the queue is empty.
        if (model.pendingInstalls.size > 0) {
            // Takes the oldest entry, so installs follow the order of the selection.
            val pair = model.pendingInstalls.removeAt(0)
            Logger.debug(logTag, "To be installed - $pair")
            model.installApk(pair.first, pair.second)
        }
    }

    private var fileServer: FileServer? = null

    fun stopFileService() {
        Logger.debug(logTag, "stopFileSvc")
        // Does nothing when no server was created; the reference is kept after stopping.
        fileServer?.stop()
    }

    @Throws(IOException::class)
    fun startFileService() {
        Logger.debug(logTag, "startFileSvc")
        stopFileService()
        // Any earlier server is stopped first because each server uses port 9999; IOException
        // propagates to downloadApks.
        fileServer = FileServer(9999, BackupFolder.backupDir)
    }

    @Bean
    lateinit var ratingHelper: RatingHelper

    /**
     * Set by onEvent and cleared by loadData before it reloads.
     */
    private var reloadPending = false
    /**
     * True from onCreateActionMode to onDestroyActionMode; it decides whether a tap toggles
     * selection or opens the popup.
     */
    var selecting = false
    var actionMode: ActionMode? = null
    private var resumeReload = false
    private lateinit var adapter: ApkListAdapter

    /**
     * In selection mode a tap toggles the item at its current position; otherwise it opens the
     * item's menu.
     */
    fun onItemClick(holder: ApkListAdapter.ViewHolder, data: ApkInfo) {
        logMessage("click on " + holder.layoutPosition)
        if (selecting) {
            adapter.selectionManager.toggleItem(holder.layoutPosition)
        } else {
            showPopupMenu(holder.containerView, data)
        }
    }

    private fun showPopupMenu(view: View?, data: ApkInfo) {
        val droppy = DroppyMenuPopup.Builder(activity, view)
        droppy.addMenuItem(DroppyMenuItem(getString(R.string.install)))
            .addMenuItem(DroppyMenuItem(getString(R.string.download)))
            .addMenuItem(DroppyMenuItem(getString(R.string.send)))
            .addMenuItem(DroppyMenuItem(getString(R.string.delete)))
        // The positions follow the order of the addMenuItem calls (install, download, send,
        // delete), so reordering those calls means changing the branches too.
        droppy.setOnClick(DroppyClickCallbackInterface { view1: View?, position: Int ->
            Log.d("Clicked on ", "$position on ${data.appName}")
            when (position) {
                0 -> {
                    Logger.debug(logTag, "Backup")
                    installApk(data)
                }
                1 -> {
                    Logger.debug(logTag, "Download")
                    downloadApks(data)
                }
                2 ->
                    shareApk(data)
                3 -> {
                    Logger.debug(logTag, "Delete")
                    confirmDelete(data)
                }
            }
        })
        // The popup is opened right away through show() instead of waiting for another tap on the
        // anchor.
        droppy.triggerOnAnchorClick(false)
        droppy.build().show()
    }

    private fun confirmDelete(data: ApkInfo) {
        activity?.let {
            val questionText = it.getString(R.string.ask_for_confirm)
            // Deletion runs only from the dialog's confirm callback, and without an activity no
            // dialog or deletion happens.
            it.showHelpDialog(questionText) {
                logMessage("clickDeleteApk: ")
                model.deleteApk(data)
            }
        }
    }

    private fun shareApk(data: ApkInfo) {
        activity?.let {
            FileUtil.shareApk(it, data)
        }
    }

    private fun installApk(data: ApkInfo) {
        model.installApk(data)
    }

    fun downloadApks(vararg data: ApkInfo) {
        // The server starts only on wifi or when no ConnectivityManager was injected; otherwise an
        // error is shown and nothing starts.
        if (connectivityManager == null || NetworkUtil.isWifiConnected(connectivityManager!!)) {
            try {
                startFileService()
                showDownloadDialog(*data)
            } catch (e: IOException) {
                // Posted to errorState, whose observer shows it like any model error.
                model.errorState.value = Resource(Resource.ResultType.ERROR, getString(R.string.operation_failed))
            }
        } else {
            Logger.debug(logTag, "No wifi connected")
            showFragmentResult(Resource(Resource.ResultType.ERROR, getString(R.string.no_wifi)))
            return
        }
    }

    private fun showDownloadDialog(vararg data: ApkInfo) {
        Logger.debug(logTag, "showDownloadDialog")
        activity?.let {
            // The dialog is not cancelable, so its single button, labelled cancel, is the way to
            // close it and it stops the server.
            MaterialStyledDialog.Builder(it)
                .setTitle(R.string.download)
                .setCustomView(buildDownloadView(*data))
                .setIcon(IconUtil.createDefaultIcon(it, CommunityMaterial.Icon.cmd_file_download_outline))
                .setCancelable(false)
                .setPositiveText(android.R.string.cancel)
                .onPositive(MaterialDialog.SingleButtonCallback { dialog: MaterialDialog, which: DialogAction ->
                    Logger.debug(logTag, "clicked stop httpd")
                    stopFileService()
                })
                .withDialogAnimation(false)
                .withIconAnimation(false).show()
        }
    }

    private fun buildDownloadView(vararg data: ApkInfo): View {
        val url = StringBuffer()
        val ip: String = DeviceUtil.getIpAddress()
        url.append("http://")
        url.append(ip)
        url.append(":9999")

        val sbSelectedApkNames = StringBuffer()
        // Each selected APK adds its file name plus a newline, so two APKs give
        // "one.apk\ntwo.apk\n".
        for (apkInfo in data) {
            sbSelectedApkNames.append(File(apkInfo.sourceDir).name)
            sbSelectedApkNames.append("\n")
        }

        // Inflated without a parent because the dialog hosts the view; the lint warning is
        // suppressed for that reason.
        @SuppressLint("InflateParams") val view: View = layoutInflater.inflate(R.layout.dialog_download, null)
        val tvUrl = view.findViewById<TextView>(R.id.v_url)
        val tvFileName = view.findViewById<TextView>(R.id.v_fileName)
        // Step one is its text and a newline, followed by the URL styled underlined, bold, colored
        // and at 1.1 times the size.
        tvUrl.text = (StyledStringBuilder(getString(R.string.download_step_1) + "\n")
            .appendSpan(url, UnderlineSpan(), StyleSpan(Typeface.BOLD), ForegroundColorSpan(Color.parseColor("#3F51B5")), RelativeSizeSpan(1.1f)))
        val step2 = StyledStringBuilder(getString(R.string.download_step_2))
        // With APKs, step two lists their names in bold on a new line; with none, it just ends in
        // a period.
        if (data.isNotEmpty()) {
            step2.append("\n")
                .appendSpan(sbSelectedApkNames.toString(), StyleSpan(Typeface.BOLD), ForegroundColorSpan(Color.parseColor("#3F51B5")), RelativeSizeSpan(1.1f))
        } else {
            step2.append(".")
        }
        tvFileName.text = (step2)
        return view
    }

    companion object {
        fun newInstance(): ApkListFragment = ApkListFragment_.builder().create()
    }
}
