/*
 * Shows the installed apps in a grid and runs backup and uninstall on one app or on a selection. A
 * worker thread loads and sorts the apps into the full list. Search text goes through the
 * adapter's filter into a second list, and the adapter shows that list when it is non-empty,
 * otherwise the full one. Selection is kept as grid positions while a support action mode is open,
 * and that mode also turns on edit mode for the adapter. Backup and uninstall run off the main
 * thread, set a progress flag and post bus events. An uninstall event only marks the list for
 * reload on the next resume, which also starts the next queued uninstall.
 */
package com.elrerex.app.ibu;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elrerex.app.ibu.log.Logger;
import com.elrerex.app.ibu.util.PackageUtil;
import com.elrerex.app.ibu.util.PackageUtil.PInfo;
import com.elrerex.app.ibu.util.UIUtil;
import com.elrerex.app.ibu.util.askrate.RatingUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.io.FileUtils;

@EFragment(R.layout.applist_frag)
public class AppListFrag extends IBFragment {

    private static final String TAG = "AppListFrag";

    @ViewById
    GridView v_grid;
    
    @ViewById
    SwipeRefreshLayout v_grid_refresh;
    
    @ViewById
    ViewGroup v_content;
    
    @ViewById
    View v_loading;

    @Bean
    PackageUtil packageUtil;

    @Bean
    RatingUtil ratingUtil;
    
    @ViewById
    View v_progress;

    /**
     * Set by enterActionMode and never reset to null, so a non-null value does not mean the mode
     * is still open.
     */
    private ActionMode mActionModeFiles;

    private AppListAdapter mAdapter;

    @Pref
    Prefs_ prefs;
    
    /**
     * True while loadApps's worker runs; while it is set, an empty list shows the loading view
     * instead of the no-items view.
     */
    private boolean mIsLoading;
    
    @ViewById
    View v_no_item;
    
    /**
     * Full list from the last load, null until the first load finishes; searching always matches
     * against this list.
     */
    protected ArrayList<PInfo> mApps;

    /**
     * Matches from the last search; a null or empty value makes the display fall back to the full
     * list.
     */
    private ArrayList<PInfo> mAppsAfterFiltering;
    
    /**
     * Set while a backup or uninstall runs; updateUI shows or hides the progress view from it.
     */
    private boolean mIsInProgress = false;

    /**
     * Set by install and uninstall events and kept across recreation, so the next onResume reloads
     * the list.
     */
    @InstanceState
    protected boolean mIsRequiredReload = false;

    /**
     * Package names still to uninstall, started one per resume; kept across recreation.
     */
    @InstanceState
    protected ArrayList<String> mAppsToBeUninstalled = new ArrayList<>();

    /**
     * Read by the adapter to choose between toggling selection and showing the row popup; it is
     * true while the action mode is open.
     */
    public boolean mIsEditModeOn = false;

    public static class BackupEvent {}

    public static class UninstallEvent {}


    /**
     * Case-insensitive substring match on the app name, e.g. "cam" matches "Camera". A null query
     * or a null name matches nothing. An empty query matches every named app, which is how
     * clearing the filter brings the whole list back.
     */
    public ArrayList<PInfo> filterByText(String queryText) {
        ArrayList<PInfo> apps = new ArrayList<PInfo>();
        for (PInfo app : mApps) {
            if(queryText != null && app.appname != null && app.appname.toLowerCase().indexOf(queryText.toLowerCase())!=-1) {
                apps.add(app);
            }
        }
        return apps;
    }

    @AfterInject
    void configureVariables(){
        mIsInProgress = false;
    }
    
    @AfterViews
    void configureViews() {
        Logger.v(TAG, "configureViews");
        mAdapter = new AppListAdapter(this);
        v_grid.setAdapter(mAdapter);
        // Lets the grid pass typed search text to the adapter's filter.
        v_grid.setTextFilterEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v_grid.setNestedScrollingEnabled(true);
        }
        
        v_grid_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadApps only starts a thread and returns, so the spinner stops at once; the
                // loading view and the later redraw show the progress instead.
                try {
                    loadApps();
                } finally {
                    if(v_grid_refresh.isRefreshing()) {
                        v_grid_refresh.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so events can arrive while the views do not
        // exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public ArrayList<PInfo> getApps(){
        return mApps == null ? new ArrayList<PInfo>():mApps;
    }
    
    /**
     * Posted to the main thread, so background tasks can call it. It picks the visible child of
     * v_content: the loading view while empty and loading, the no-items view while empty and idle,
     * otherwise the grid. The progress view follows mIsInProgress.
     */
    @UiThread
    void updateUI(boolean adapterDataChanged){
        if(adapterDataChanged) {
            mAdapter.notifyDataSetChanged();
        }
        if(getAppsForDisplay().size() == 0){
            if(mIsLoading) {       	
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
        v_progress.setVisibility(mIsInProgress ? View.VISIBLE:View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");
        if(savedInstanceState == null){
            Logger.d(TAG, "New Activity is created");
        } else {
            // After recreation the restored state is drawn before deciding whether to load.
            updateUI(false);
        }
        // With nothing to show, for example on first start, the apps are loaded; otherwise the
        // grid is made the visible child in case another view was left showing.
        if(getAppsForDisplay().size() == 0) {
            Logger.d(TAG,"load albums");
            loadApps();
        } else if(!UIUtil.isShowingChildView(v_content, v_grid_refresh)) {
            Logger.d(TAG, "invalid state, show v_content.");
            UIUtil.showChildView(v_content, v_grid_refresh);
        }
    }

    public ArrayList<PInfo> getAppsForDisplay() {
        // Order of preference: non-empty search matches, then the full list, then a new empty list
        // when nothing has loaded yet.
        return (mAppsAfterFiltering != null && mAppsAfterFiltering.size() > 0) ? mAppsAfterFiltering: mApps == null ? new ArrayList<PInfo>():mApps;
    }

    void loadApps() {
        // Set before the thread starts, so any updateUI in between shows the loading view.
        mIsLoading = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // mApps is replaced in a single assignment on the worker thread. If the read
                    // or the sort throws, the old list stays, and the finally still clears the
                    // loading flag and redraws.
                    mApps = sortApps(packageUtil.getInstalledApps(false));
                } finally {
                    mIsLoading = false;
                    updateUI(true);
                }
            }
        }).start();
    }

    /**
     * Sorts by last update or APK size, ascending or descending, as set in the sort preference;
     * any other setting keeps the given order.
     */
    private ArrayList<PInfo> sortApps(final ArrayList<PInfo> ps) {
        Logger.d(TAG, "sort Apps");
        String opt = prefs.appListSortBy().get();
        // A setting without "asc" sorts descending.
        final boolean isASC = opt.contains("asc");
        // Sorting an array copy leaves the given list untouched. Arrays.sort on objects is stable,
        // so ties keep their input order.
        PInfo[] pinfos = ps.toArray(new PInfo[0]);

        if (opt.contains("lastupdate")) {
            Arrays.sort(pinfos, new Comparator<PInfo>() {
                @Override
                public int compare(final PInfo f1, final PInfo f2) {
                    // Example: update times 100 and 200 come out as 100 then 200 when ascending,
                    // and 200 then 100 otherwise.
                    return isASC ? Long.valueOf(f1.lastUpdate).compareTo(Long.valueOf(f2.lastUpdate)) : Long.valueOf(f2.lastUpdate).compareTo(
                            Long.valueOf(f1.lastUpdate));
                }
            });
        } else if(opt.contains("apksize")) {
            Arrays.sort(pinfos, new Comparator<PInfo>() {
                @Override
                public int compare(final PInfo f1, final PInfo f2) {
                    return isASC ? Long.valueOf(f1.apkSize).compareTo(Long.valueOf(f2.apkSize)) : Long.valueOf(f2.apkSize).compareTo(
                            Long.valueOf(f1.apkSize));
                }
            });
            
        }
        return new ArrayList<>(Arrays.asList(pinfos));
    }

    public void backupClicked(@NonNull PInfo pInfo) {
        // Wraps one app so that the single-app and multi-app paths share the background method.
        ArrayList<PInfo> pinfos = new ArrayList();
        pinfos.add(pInfo);
        backupClicked(pinfos);
    }

    @Background
    public void backupClicked(@NonNull ArrayList<PInfo> pInfos) {
        Logger.v(TAG, "backupClicked");
        try {
            mIsInProgress = true;
            updateUI(false);

            for(int i=0;i<pInfos.size();i++){
                backupApp(pInfos.get(i));
            }
            EventBus.getDefault().post(new BackupEvent());
            sendMessage(getString(R.string.archived) + " - /sdcard/ibu/backup");
            ratingUtil.plusScore(pInfos.size());
            ratingUtil.showRateDialogIfUserLovesApp();
        } catch (Throwable e) {
            Logger.e(TAG, "Backup app as apk failed.", e);
            sendMessage(getString(R.string.operation_failed));
        } finally {
            mIsInProgress = false;
            updateUI(true);
        }
    }

    private void backupApp(@NonNull PInfo pinfo) throws IOException {
        File src = new File(pinfo.sourceDir);
        File bkupDir = Const.getBackupApkDir();
        // Copies the installed APK into the backup folder, which getBackupApkDir creates if
        // needed. The name comes from the package and version code, so backing up the same version
        // again replaces the earlier file.
        FileUtils.copyFile(src, new File(bkupDir, getBackupNamePattern(pinfo)));
    }

    private String getBackupNamePattern(PInfo pinfo) {
        // Example: package com.example.app at version code 12 gives com.example.app-12.apk.
        return pinfo.packageName + "-" + pinfo.versionCode + ".apk";
    }

    @Background
    public void uninstallClicked(PInfo pinfo) {
        Logger.v(TAG, "uninstallClicked");
        try {
            mIsInProgress = true;
            updateUI(false);
            uninstallApp(pinfo);
            EventBus.getDefault().post(new UninstallEvent());
        } finally {
            mIsInProgress = false;
            updateUI(true);
        }
    }

    private void uninstallApp(PInfo pinfo) {
        uninstallApp(pinfo.packageName);
    }

    private void uninstallApp(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            // ACTION_DELETE with a package: URI asks the system to show its uninstall screen for
            // that package.
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        } catch (Throwable e) {
            Logger.e(TAG, "Can't start uninstall", e);
        }
    }

    @Background
    public void backupAndUninstallClicked(PInfo pinfo) {
        Logger.v(TAG, "backupAndUninstallClicked");
        try {
            mIsInProgress = true;
            updateUI(false);
            backupApp(pinfo);
            uninstallApp(pinfo);
            EventBus.getDefault().post(new BackupEvent());
            sendMessage(getString(R.string.archived));
            EventBus.getDefault().post(new UninstallEvent());
        } catch (Throwable e) {
            Logger.e(TAG, "backup and uninstall failed.", e);
            sendMessage(getString(R.string.operation_failed));
        } finally {
            mIsInProgress = false;
            updateUI(true);
        }
    }

    public boolean isPageSelected() {
        // Page index 0 is this list's page.
        return getCurrentSelectedPage() == 0;
    }

    /**
     * Only marks a reload; the list is read again in onResume, after the user comes back from the
     * uninstall screen.
     */
    public void onEvent(UninstallEvent event) {
        Logger.d(TAG, "onEvent UninstallEvent");
        mIsRequiredReload = true;
    }

    /**
     * Delivered on the main thread and ignored unless this page is showing; the notify redraws the
     * rows so they use edit-mode clicks.
     */
    public void onEventMainThread(MainActivity.MenuEditEvent event) {
        if(isPageSelected()) {
            enterActionMode();
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEvent(ApkListFrag.InstallEvent event) {
        Logger.d(TAG, "onEvent InstallEvent");
        mIsRequiredReload = true;
    }

    public void onEvent(MainActivity.PageSelectedEvent event) {
        Logger.d(TAG, "PageSelectedEvent -> " + event.page);
        // Leaving this page ends any open action mode, which also clears the selection.
        if(!isPageSelected() && mActionModeFiles != null) {
            try {
                mActionModeFiles.finish();
            } catch (Throwable t) {
                Logger.e(TAG, "finish action mode failed.", t);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(TAG, "onResume");
        // The flag is cleared before loading, so a later resume does not load again unless a new
        // event sets it.
        if(mIsRequiredReload) {
            mIsRequiredReload = false;
            Logger.d(TAG, "Required a refresh.");
            loadApps();
        }

        if(mAppsToBeUninstalled.size()>0){
            // Only one uninstall starts per resume. Coming back from the system screen resumes the
            // fragment and starts the next queued package, until the queue is empty.
            String pkgName = mAppsToBeUninstalled.remove(0);
            Logger.d(TAG, "To be uninstalled - " + pkgName);
            uninstallApp(pkgName);
        }
    }

    public void onEventMainThread(MainActivity.QueryEvent event) {
        Logger.d(TAG, "onEventMainThread QueryEvent: " + (event==null ? "null":event.msg));
        // Non-empty text filters the grid only when this page is showing. Empty text clears an
        // active filter on any page, which reruns the filter with empty text and brings back every
        // named app.
        if (event.msg != null && !TextUtils.isEmpty(event.msg)) {
            if(isPageSelected() && v_grid != null) {
                v_grid.setFilterText(event.msg);
            }
        } else {
            if(v_grid != null && !TextUtils.isEmpty(v_grid.getTextFilter())) {
                v_grid.clearTextFilter();
            }
        }
    }


    public void publishFilterResults(ArrayList<PInfo> pInfos) {
        // Stored as given; the adapter reads it through getAppsForDisplay.
        mAppsAfterFiltering = pInfos;
    }

    public static class ReloadApplistEvent{}

    /**
     * A reload requested over the bus, handled on the main thread.
     */
    public void onEventMainThread(ReloadApplistEvent event ) {
        Logger.d(TAG, "onEvent ReloadApplistEvent");
        loadApps();
    }

    /**
     * Positions refer to getAppsForDisplay, so after a reload or a new search they can point at
     * other apps.
     */
    public void setItemSelected(int position, boolean isSelected) {
        if(mSelectedItemPositions == null) {
            mSelectedItemPositions = new ArrayList<>();
        }

        if(isSelected) {
            mSelectedItemPositions.add(position);
        } else {
            // The boxed Integer makes this remove by value: with [5, 2], deselecting 2 removes the
            // value 2, not the entry at index 2.
            mSelectedItemPositions.remove(new Integer(position));
        }

        // Updates the action mode title, then redraws the rows so the overlays match the
        // selection.
        onItemSelected(position, isSelected);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Selected grid positions, created lazily; null and empty both mean nothing is selected.
     */
    private ArrayList<Integer> mSelectedItemPositions ;

    public ArrayList<PInfo> getSelectedItems() {
        ArrayList<PInfo> ret;
        if(mSelectedItemPositions == null) {
            ret = new ArrayList<>();
        } else {
            ret = new ArrayList<>();
            for(int pos:mSelectedItemPositions){
                // Each position is looked up through the adapter, so the result reflects the list
                // shown now.
                ret.add((PInfo)mAdapter.getItem(pos));
            }
        }
        return ret;
    }

    @UiThread
    void onItemSelected(int gridItemPosition, boolean isSelected) {
        // Deselecting the last item ends the action mode, and its destroy callback turns edit mode
        // off.
        if(mSelectedItemPositions.size()==0) {
            mActionModeFiles.finish();
        }

        if(mActionModeFiles != null && mSelectedItemPositions != null){
            // The title is selected over shown, e.g. 3 of 40 apps gives "3/40".
            mActionModeFiles.setTitle(mSelectedItemPositions.size() + "/" + getAppsForDisplay().size());
        }
    }

    public boolean isItemSelected(int gridItemPosition){
        return mSelectedItemPositions == null ? false:mSelectedItemPositions.contains(new Integer(gridItemPosition));
    }

    public void cleanItemSelection() {
        if(mSelectedItemPositions != null) {
            mSelectedItemPositions.clear();
        }
        if(mActionModeFiles != null && mSelectedItemPositions != null){
            mActionModeFiles.setTitle(mSelectedItemPositions.size() + "/" + getAppsForDisplay().size());
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setAllItemsSelected() {
        if(mSelectedItemPositions == null) {
            mSelectedItemPositions = new ArrayList<>();
        }
        mSelectedItemPositions.clear();

        // Selects positions 0 to n-1 of the shown list, e.g. 0 to 4 when a search shows five apps.
        for(int gridItemPosition =0; gridItemPosition <getAppsForDisplay().size(); gridItemPosition++){
            mSelectedItemPositions.add(new Integer(gridItemPosition));
        }

        if(mActionModeFiles != null && mSelectedItemPositions != null){
            mActionModeFiles.setTitle(mSelectedItemPositions.size() + "/" + getAppsForDisplay().size());
        }
        mAdapter.notifyDataSetChanged();
    }


    protected void enterActionMode() {
        Logger.d(TAG, "enterActionMode");
        // The callback's onCreateActionMode turns edit mode on.
        mActionModeFiles = ((AppCompatActivity)getActivity()).startSupportActionMode(new ActionModeItems());
    }

    private final class ActionModeItems implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            getActivity().getMenuInflater().inflate(R.menu.app_list_action_mode, menu);
            // Turned on here and off in onDestroyActionMode, so it tracks whether the action mode
            // is open.
            mIsEditModeOn = true;
            mode.setTitle("please select");

            onPrepareActionMode(mode, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.menu_select_all) {
                Logger.d(TAG, "menu_select_all clicked");
                // Select-all works as a toggle: when every shown app is already selected, it
                // clears the selection instead.
                if(mSelectedItemPositions != null && mSelectedItemPositions.size() == getAppsForDisplay().size()) {
                    cleanItemSelection();
                } else {
                    setAllItemsSelected();
                }
                return true;
            }

            // With nothing selected, every action except select-all does nothing.
            if(getSelectedItems().size() ==0) {
                Logger.d(TAG, "no item selected. do nothing.");
                return true;
            }

            switch (item.getItemId()) {
            case R.id.menu_backup:
                Logger.d(TAG, "menu_backup clicked");
                // The selected apps are copied into a list before the mode finishes, so clearing
                // the positions in onDestroyActionMode does not affect the running backup.
                backupClicked(getSelectedItems());
                mActionModeFiles.finish();
                return true;
            case R.id.menu_uninstall:
                Logger.d(TAG, "menu_uninstall clicked");
                // Rebuilds the queue; the first package starts now and the rest follow on later
                // resumes. Entries with empty package names are skipped. As for one uninstall,
                // the event makes the list reload on return.
                mAppsToBeUninstalled.clear();
                for(PInfo p:getSelectedItems()) {
                    if(!TextUtils.isEmpty(p.packageName)) {
                        mAppsToBeUninstalled.add(p.packageName);
                    }
                }
                if (mAppsToBeUninstalled.size() > 0) {
                    uninstallApp(mAppsToBeUninstalled.remove(0));
                    EventBus.getDefault().post(new UninstallEvent());
                }
                mActionModeFiles.finish();
                return true;
            default:
                return true;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // However the action mode ends, edit mode turns off and the selection is dropped.
            mIsEditModeOn = false;
            cleanItemSelection();
        }
    }

}
