/*
 * Shows the backed-up APK files in a grid and lets the user install, delete, send or download them
 * over Wi-Fi. loadApps reads the list from BackupFolderUtil on a plain thread, sortApps orders it
 * by the saved preference, and each entry is marked installed through the hosting MainActivity.
 * updateUI then switches v_content between the loading, empty and grid views. EventBus events
 * (reload, delete, backup, search query, edit menu, page change) trigger reloads, filtering or the
 * multi-select action mode, whose chosen grid positions are kept in mSelectedItemPositions and
 * resolved through the adapter. Installing several apps queues them, and one is launched per
 * resume.
 */
package com.elrerex.app.ibu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elrerex.app.ibu.log.Logger;
import com.elrerex.app.ibu.util.BackupFolderUtil;
import com.elrerex.app.ibu.util.NanoHTTPD;
import com.elrerex.app.ibu.util.NetworkUtil;
import com.elrerex.app.ibu.util.PackageUtil;
import com.elrerex.app.ibu.util.Spanny;
import com.elrerex.app.ibu.util.SystemUtil;
import com.elrerex.app.ibu.util.UIUtil;
import com.elrerex.app.ibu.util.Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.apklist_frag)
public class ApkListFrag extends IBFragment {

    private static final String TAG = "ApkListFrag";
    /**
     * HTTP server for the backup APK directory on port 9999. startFileSvc creates it, and it is
     * stopped when the download dialog is dismissed or the fragment is destroyed.
     */
    private NanoHTTPD mFileSvc;
    /**
     * True while the loader thread runs. When nothing is displayed, updateUI uses it to choose
     * between the loading view and the empty view.
     */
    private boolean mIsLoading = false;
    /**
     * Set for the length of a background install or delete. It decides whether updateUI shows
     * v_progress.
     */
    private boolean mIsInProgress;
    @SystemService
    ConnectivityManager mCM;
    @InstanceState
    protected ArrayList<StrInt> mAppsToBeInstalled = new ArrayList<>();
    @Bean
    PackageUtil packageUtil;
    /**
     * Filter results handed in by publishFilterResults. getAppsForDisplay uses them only when they
     * are non-empty.
     */
    private ArrayList<PackageUtil.PInfo> mAppsAfterFiltering;
    private ApkListAdapter mAdapter;
    @ViewById
    ViewGroup v_content;
    @ViewById
    SwipeRefreshLayout v_grid_refresh;
    @ViewById
    GridView v_grid;
    @ViewById
    View v_loading;
    @ViewById
    View v_progress;
    @ViewById
    View v_no_item;
    /**
     * True between onCreateActionMode and onDestroyActionMode.
     */
    public boolean mIsEditModeOn = false;
    private ActionMode mActionModeFiles;
    /**
     * Grid positions, not apps, so they only mean something against the adapter's current
     * contents. Created lazily on first selection.
     */
    private ArrayList<Integer> mSelectedItemPositions;
    @Pref
    Prefs_ prefs;
    @InstanceState
    protected boolean mIsRequiredRefresh = false;
    /**
     * Full sorted list, replaced as a whole by the loader thread rather than edited in place.
     */
    ArrayList<PackageUtil.PInfo> mApps;
    /**
     * Marker events with no payload, posted on the default EventBus.
     */
    public static class ReloadApklistEvent {}
    public static class DeleteApkEvent {}
    public static class InstallEvent  {}

    /**
     * Case-insensitive substring match on appname. For example, query "MA" matches "Gmail" because
     * "gmail" contains "ma". A null query or a null name matches nothing. It walks mApps, so the
     * list must already be loaded.
     */
    public ArrayList<PackageUtil.PInfo> filterByText(String query) {
        ArrayList<PackageUtil.PInfo> apps = new ArrayList<>();
        for (PackageUtil.PInfo app : mApps) {
            if (query != null && app.appname != null
                    && (app.appname.toLowerCase().indexOf(query.toLowerCase()) != -1)) {
                apps.add(app);
            }
        }
        return apps;
    }

    public void stopFileSvc() {
        Logger.d(TAG, "stopFileSvc");
        if (mFileSvc != null) {
            mFileSvc.stop();
        }
    }

    /**
     * Stopping first means a repeated download does not leave an earlier server holding port 9999.
     * An IOException from the constructor reaches download, which reports operation_failed.
     */
    public void startFileSvc() throws IOException {
        Logger.d(TAG, "startFileSvc");
        stopFileSvc();
        mFileSvc = new NanoHTTPD(9999, Const.BACKUP_APK_DIR);
    }

    /**
     * The link only works from the same local network, so it requires Wi-Fi and otherwise shows
     * no_wifi without starting a server.
     */
    public void download(PackageUtil.PInfo... pinfos) {
        if (mCM != null && NetworkUtil.isWifiConnected(mCM)) {
            try {
                startFileSvc();
                showDownloadDialog(pinfos);
            } catch (IOException e) {
                sendMessage(R.string.operation_failed);
            }
        } else {
            Logger.d(TAG, "No wifi connected");
            sendMessage(R.string.no_wifi);
        }
    }

    /**
     * The server lives exactly as long as this dialog. The dialog is not cancelable, so back or an
     * outside tap cannot close it. The cancel label sits on the positive button and dismisses,
     * which fires onDismiss and stops the server.
     */
    private void showDownloadDialog(PackageUtil.PInfo... pinfos) {
        Logger.d(TAG, "showDownloadDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(generateDownloadDialogView(pinfos))
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stopFileSvc();
                    }
                }).setCancelable(false).setTitle(R.string.download).create().show();
    }

    private View generateDownloadDialogView(PackageUtil.PInfo... pinfos) {
        StringBuffer url = new StringBuffer();
        String ipAddress = SystemUtil.getLocalIpAddress();

        url.append("http://").append(ipAddress).append(":").append(9999);
        StringBuffer fileNames = new StringBuffer();
        for (PackageUtil.PInfo p : pinfos) {
            File apkFile = new File(p.sourceDir);
            fileNames.append(apkFile.getName()).append("\n");
        }

        View dialogView = getLayoutInflater(null).inflate(R.layout.dialog_download, null);
        TextView urlTxt = (TextView) dialogView.findViewById(R.id.v_url);
        TextView fileNameTxt = (TextView) dialogView.findViewById(R.id.v_fileName);
        Spanny urlStr = new Spanny(getString(R.string.download_step_1) + "\n")
                .append(url, new UnderlineSpan(), new StyleSpan(Typeface.BOLD),
                        new ForegroundColorSpan(Color.parseColor("#3F51B5")), new RelativeSizeSpan(1.2f));
        urlTxt.setText(urlStr);
        Spanny fileStr = new Spanny(getString(R.string.download_step_2) + "\n")
                .append(fileNames.toString(), new StyleSpan(Typeface.BOLD),
                        new ForegroundColorSpan(Color.parseColor("#3F51B5")), new RelativeSizeSpan(1.2f));
        fileNameTxt.setText(fileStr);
        return dialogView;
    }

    @AfterViews
    void configureViews() {
        Logger.v(TAG, "configureViews");

        mAdapter = new ApkListAdapter(this);
        v_grid.setAdapter(mAdapter);
        v_grid.setTextFilterEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Enabling nested scrolling explicitly for Lollipop
            v_grid.setNestedScrollingEnabled(true);
        }

        v_grid_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // loadApps only starts a thread and returns at once, so the swipe spinner is
                // cleared immediately. Loading progress is then shown by updateUI instead.
                try {
                    loadApps();
                } finally {
                    if (v_grid_refresh.isRefreshing()) {
                        v_grid_refresh.setRefreshing(false);
                    }
                }


            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime and paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops a server that is still running, so it cannot outlive the fragment.
        stopFileSvc();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");
        // A restored fragment refreshes its view state without notifying the adapter.
        if (savedInstanceState == null) {
            Logger.d(TAG, "New Activity is created");
        } else {
            updateUI(false);
        }

        // Loads only when nothing is displayable. Otherwise it makes sure the grid, not a loading
        // or empty view, is the child shown.
        if (getAppsForDisplay().size() == 0) {
            Logger.d(TAG, "load albums");
            loadApps();
        } else if (!UIUtil.isShowingChildView(v_content, v_grid_refresh)) {
            Logger.d(TAG, "invalid state, show v_content.");
            UIUtil.showChildView(v_content, v_grid_refresh);
        }
    }

    /**
     * Prefers non-empty filter results, then the full list, then a fresh empty list, so callers
     * never get null. An empty filter result therefore falls back to showing every app.
     */
    public ArrayList<PackageUtil.PInfo> getAppsForDisplay() {
        return (mAppsAfterFiltering != null && mAppsAfterFiltering.size() > 0) ? mAppsAfterFiltering :
                ((mApps == null) ? new ArrayList<PackageUtil.PInfo>() : mApps);
    }

    /**
     * mIsLoading is set before the thread starts, so an updateUI that runs meanwhile shows the
     * loading view. The finally block clears the flag and refreshes the UI even if reading the
     * backups throws. updateUI is posted to the main thread by its annotation.
     */
    void loadApps() {
        mIsLoading = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d(TAG, "loadApps");
                    ArrayList<PackageUtil.PInfo> ps = BackupFolderUtil.getBackedupApps(getActivity(), packageUtil);
                    // The new list is finished before it replaces the shown one.
                    ArrayList<PackageUtil.PInfo> sorted = sortApps(ps);
                    for (PackageUtil.PInfo p : sorted) {
                        // The fragment may be detached while the thread runs. In that case
                        // isInstalled is left as it was.
                        if (getActivity() != null && p != null) {
                            boolean isAppInstalled = ((MainActivity) getActivity()).isAppInstalled(p.packageName);
                            p.isInstalled = isAppInstalled;
                        }
                    }
                    mApps = sorted;

                } finally {
                    mIsLoading = false;
                    updateUI(true);
                }
            }
        }).start();

    }

    /**
     * The preference is matched by substring: "asc" anywhere means ascending, and any other value
     * means descending. The key is "lastmodified", checked first, or "apksize". Any other value
     * keeps the loader's order. For example, a value containing "apksize" but not "asc" puts the
     * largest APK first. The result is a new list.
     */
    private ArrayList<PackageUtil.PInfo> sortApps(ArrayList<PackageUtil.PInfo> ps) {
        Logger.d(TAG, "sort Apps");
        final String opt = prefs.apkListSortBy().get();
        final boolean isASC = opt.contains("asc");
        //ASC | DESC
        PackageUtil.PInfo[] pinfos = ps.toArray(new PackageUtil.PInfo[0]);
        if (opt.contains("lastmodified")) {
            Arrays.sort(pinfos, new Comparator<PackageUtil.PInfo>() {
                @Override
                public int compare(PackageUtil.PInfo f1, PackageUtil.PInfo f2) {
                    return isASC ? Long.valueOf(f1.lastModified).compareTo(Long.valueOf(f2.lastModified)) :
                            Long.valueOf(f2.lastModified).compareTo(Long.valueOf(f1.lastModified));  // Descending
                }
            });
        } else if (opt.contains("apksize")) {
            Arrays.sort(pinfos, new Comparator<PackageUtil.PInfo>() {
                @Override
                public int compare(PackageUtil.PInfo f1, PackageUtil.PInfo f2) {
                    return isASC ? Long.valueOf(f1.apkSize).compareTo(Long.valueOf(f2.apkSize)) :
                            Long.valueOf(f2.apkSize).compareTo(Long.valueOf(f1.apkSize));  // Descending
                }
            });
        }

        return new ArrayList<>(Arrays.asList(pinfos));
    }

    /**
     * Delivered on the main thread. It reloads the list from disk.
     */
    public void onEventMainThread(ApkListFrag.ReloadApklistEvent event) {
        Logger.d(TAG, "onEvent ReloadApklistEvent");
        loadApps();
    }

    /**
     * Runs on the UI thread. The adapter is told about new data only when the caller says the list
     * changed. The view is chosen as follows: grid if anything is displayable, else loading while
     * a load runs, else the empty view.
     */
    @UiThread
    void updateUI(boolean adapterDataChanged) {
        if (adapterDataChanged) {
            mAdapter.notifyDataSetChanged();
        }

        if (getAppsForDisplay().size() == 0) {
            if (mIsLoading) {
                Logger.v(TAG, "show loading");
                UIUtil.showChildView(v_content, v_loading);
            } else {
                Logger.v(TAG, "show no items");
                UIUtil.showChildView(v_content, v_no_item);
            }
        } else {
            Logger.v(TAG, "show content");
            UIUtil.showChildView(v_content, v_grid_refresh);
        }

        v_progress.setVisibility(mIsInProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on a background thread. The progress view is shown before the install lookup and hidden
     * in finally, so a failure cannot leave it visible.
     */
    @Background
    public void installApkClicked(PackageUtil.PInfo pinfo) {
        Logger.v(TAG, "installApkClicked " + pinfo.packageName + ", " + pinfo.versionCode);
        try {
            mIsInProgress = true;
            updateUI(false);

            installApk(pinfo.packageName, pinfo.versionCode);
        } finally {
            mIsInProgress = false;
            updateUI(false);
        }
    }

    /**
     * Does nothing when no backup file is found for the package and version code. Otherwise it
     * opens the system installer for the file and then announces InstallEvent.
     */
    public void installApk(String packageName, int versionCode) {
        File apkFile = BackupFolderUtil.getApkFileLocation(packageName, versionCode);
        if (apkFile != null) {
            Logger.v(TAG, "install apk " + apkFile.getAbsolutePath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //資料和類型
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            //使用者看的到的介面
            startActivity(intent);
            EventBus.getDefault().post(new InstallEvent());

        }
    }

    /**
     * Runs on a background thread. DeleteApkEvent and the message follow only a successful
     * File.delete. The finally block clears the progress flag and reloads either way, and that
     * reload's updateUI hides the progress view.
     */
    @Background
    public void deleteApkClicked(PackageUtil.PInfo pinfo) {
        Logger.v(TAG, "deleteApkClicked " + pinfo.packageName);
        try {
            mIsInProgress = true;
            updateUI(false);

            File apkFile = BackupFolderUtil.getApkFileLocation(pinfo.packageName, pinfo.versionCode);
            if (apkFile != null) {
                Logger.v(TAG, "delete apk file " + apkFile.getAbsolutePath());
                if (apkFile.delete()) {
                    Logger.d(TAG, "delete done.");
                    EventBus.getDefault().post(new ApkListFrag.DeleteApkEvent());
                    sendMessage(getString(R.string.deleted));
                }
            }
        } finally {
            mIsInProgress = false;
            loadApps();
        }
    }

    /**
     * Plain onEvent is delivered on the posting thread, which for deletes made here is the
     * background thread. That is enough, since loadApps only starts its own thread.
     */
    public void onEvent(ApkListFrag.DeleteApkEvent event) {
        Logger.d(TAG, "OnEvent DeleteApkEvent");
        loadApps();
    }

    /**
     * A new backup elsewhere in the app adds files, so the list is reread.
     */
    public void onEvent(AppListFrag.BackupEvent event) {
        Logger.d(TAG, "onEvent BackupEvent");
        loadApps();
    }

    /**
     * Each resume starts at most one queued install. For example, with three apps selected, the
     * first starts from the menu, the second on the resume after the installer closes, and the
     * third on the resume after that.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.v(TAG, "onResume");
        if (mIsRequiredRefresh) {
            mIsRequiredRefresh = false;
            loadApps();
        }

        if(mAppsToBeInstalled.size() > 0) {
            StrInt app = mAppsToBeInstalled.remove(0);
            Logger.d(TAG, "To be installed - " + app);
            installApk(app.first, app.second);
        }
    }

    public boolean isPageSelected() {
        // This fragment is treated as page index 1 of the host's pager.
        return (getCurrentSelectedPage() == 1);
    }

    /**
     * An empty query clears any active grid filter whichever page is shown. A non-empty query is
     * applied only while this page is visible.
     */
    public void onEventMainThread(MainActivity.QueryEvent event) {
        Logger.d(TAG, "onEventMainThread QueryEvent: " + (event == null ? "null" : event.msg));
        if (event.msg == null || TextUtils.isEmpty(event.msg)) {
            if (v_grid != null && !TextUtils.isEmpty(v_grid.getTextFilter())) {
                v_grid.clearTextFilter();
            }
        } else if (isPageSelected() && v_grid != null) {
            v_grid.setFilterText(event.msg);
        }
    }

    /**
     * Callback for the multi-select contextual bar. It uses the fragment's selection state and the
     * mActionModeFiles handle.
     */
    private final class ActionModeItems implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The menu is inflated and edit mode is flagged before the first prepare pass.
            getActivity().getMenuInflater().inflate(R.menu.apk_list_action_mode, menu);
            mIsEditModeOn = true;
            mode.setTitle("please select");
            onPrepareActionMode(mode, menu);
            return true;
        }

        // Called each time the action mode is shown.
        // Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Select-all toggles. When every displayed item is already selected, it clears the
            // selection instead.
            if (item.getItemId() == R.id.menu_select_all) {
                Logger.d(TAG, "menu_select_all clicked");
                if (mSelectedItemPositions != null && mSelectedItemPositions.size() == getAppsForDisplay().size()) {
                    cleanItemSelection();
                } else {
                    setAllItemsSelected();
                }
                return true;
            }
            // Every remaining action needs at least one selected item.
            if (getSelectedItems().size() == 0) {
                Logger.d(TAG, "no item selected. do nothing.");
                return true;
            }
            switch (item.getItemId()) {
                case R.id.menu_install:
                    Logger.d(TAG, "menu_install clicked");
                    // Rebuilding the queue drops leftovers from an earlier batch. Entries with
                    // empty package names are skipped, the first install is launched now, and
                    // onResume handles the rest.
                    mAppsToBeInstalled.clear();
                    for (PackageUtil.PInfo p : getSelectedItems()) {
                        if(!TextUtils.isEmpty(p.packageName)) {
                            mAppsToBeInstalled.add(StrInt.create(p.packageName, p.versionCode));
                        }
                    }
                    if (mAppsToBeInstalled.size() > 0) {
                        StrInt app = mAppsToBeInstalled.remove(0);
                        installApk(app.first, app.second);
                    }
                    // Finishing the mode runs onDestroyActionMode, which clears the selection.
                    mActionModeFiles.finish();
                    return true;
                case R.id.menu_download:
                    Logger.d(TAG, "menu_download clicked");
                    download(getSelectedItems().toArray(new PackageUtil.PInfo[0]));
                    mActionModeFiles.finish();
                    return true;
                case R.id.menu_send:
                    Logger.d(TAG, "menu_send clicked");
                    Util.sendFile(getActivity(), getSelectedItems());
                    mActionModeFiles.finish();
                    return true;
                default:
                    return true;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, from an action, from back, or from a page change, so
            // selection never survives the bar.
            mIsEditModeOn = false;
            cleanItemSelection();
        }
    }

    /**
     * Only the visible page enters edit mode. The adapter refresh redraws the items once the mode
     * has started.
     */
    public void onEventMainThread(MainActivity.MenuEditEvent event) {
        if (isPageSelected()) {
            enterActionMode();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The list is created lazily. Removal passes an Integer so remove(Object) deletes that
     * position by value; an int would call remove(int) and drop whatever sits at that index.
     */
    public void setItemSelected(int position, boolean select) {
        if (mSelectedItemPositions == null) {
            mSelectedItemPositions = new ArrayList<Integer>();
        }
        if (select) {
            mSelectedItemPositions.add(position);
        } else {
            mSelectedItemPositions.remove(new Integer(position));
        }
        onItemSelected(position, select);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Positions are resolved through the adapter in selection order. A new list is always
     * returned, which is empty when nothing has been selected yet.
     */
    public ArrayList<PackageUtil.PInfo> getSelectedItems() {
        ArrayList<PackageUtil.PInfo> selected;
        if (mSelectedItemPositions == null) {
            selected = new ArrayList<>();
        } else {
            selected = new ArrayList<>();
            for(int pos : mSelectedItemPositions) {
                selected.add((PackageUtil.PInfo) mAdapter.getItem(pos));
            }
        }
        return selected;
    }

    /**
     * Deselecting the last item closes the bar. Otherwise the title shows selected over displayed,
     * for example "2/5".
     */
    @UiThread
    void onItemSelected(int gridItemPosition, boolean select) {
        if (mSelectedItemPositions.size() == 0) {
            mActionModeFiles.finish();
        }
        if (mActionModeFiles != null && mSelectedItemPositions != null) {
            mActionModeFiles.setTitle(mSelectedItemPositions.size() + "/" + getAppsForDisplay().size());
        }
    }

    public boolean isItemSelected(int position) {
        return (mSelectedItemPositions == null) ? false : mSelectedItemPositions.contains(new Integer(position));

    }

    /**
     * Clears the positions and resets the title to "0/N" while keeping the bar open.
     */
    public void cleanItemSelection() {
        if (mSelectedItemPositions != null) {
            mSelectedItemPositions.clear();
        }
        if (mActionModeFiles != null && mSelectedItemPositions != null) {
            mActionModeFiles.setTitle(mSelectedItemPositions.size() + "/" + getAppsForDisplay().size());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Selects positions 0 to N-1 of the displayed list. For example, four items shown give
     * [0,1,2,3] and the title "4/4".
     */
    public void setAllItemsSelected() {
        int gridItemPosition;
        if (mSelectedItemPositions == null) {
            mSelectedItemPositions = new ArrayList<Integer>();
        }
        mSelectedItemPositions.clear();
        for (gridItemPosition = 0; gridItemPosition < getAppsForDisplay().size(); gridItemPosition++) {
            mSelectedItemPositions.add(new Integer(gridItemPosition));
        }
        if (mActionModeFiles != null && mSelectedItemPositions != null) {
            mActionModeFiles.setTitle(mSelectedItemPositions.size() + "/" + getAppsForDisplay().size());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The host must be an AppCompatActivity. The returned mode is kept so selection changes can
     * retitle or finish it.
     */
    protected void enterActionMode() {
        Logger.d(TAG, "enterActionMode");
        mActionModeFiles = ((AppCompatActivity) getActivity()).startSupportActionMode(new ApkListFrag.ActionModeItems());
    }

    /**
     * An empty list here makes getAppsForDisplay fall back to the full list.
     */
    public void publishFilterResults(ArrayList<PackageUtil.PInfo> apps) {
        mAppsAfterFiltering = apps;
    }

    public ArrayList<PackageUtil.PInfo> getApps() {
        return mApps;
    }

    /**
     * Leaving this page closes any open action mode. A failure while finishing is only logged.
     */
    public void onEvent(MainActivity.PageSelectedEvent event) {
        Logger.d(TAG, "PageSelectedEvent -> " + event.page);
        if (!isPageSelected() && mActionModeFiles != null) {
            try {
                mActionModeFiles.finish();
            } catch (Throwable e) {
                Logger.e(TAG, "finish action mode failed.", e);
            }
        }
    }

    /**
     * Package name and version code pair. It is Serializable so the pending-install list can be
     * saved in instance state.
     */
    public static class StrInt implements Serializable{
        public String first;
        public int second;
        public static StrInt create(String f, int s) {
            StrInt si = new StrInt();
            si.first = f;
            si.second = s;
            return si;
        }
    }

}
