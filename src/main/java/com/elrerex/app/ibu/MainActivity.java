/*
 * Hosts a two-tab pager, with installed apps on page 0 and archived APKs on page 1, and turns
 * toolbar actions into EventBus posts for the list fragments: search text, edit, sort reloads and
 * page changes. The selected page is kept in mCurrentSelectedPage. The pager listener writes it,
 * while menu_sort and the fragments read it through getCurrentSelectedPage. onCreate registers
 * with EventBus and onDestroy unregisters, so events reach onEvent only while the activity exists.
 * In debug builds the feedback item toggles a local HTTP server, which onDestroy also shuts down.
 */
package com.elrerex.app.ibu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.elrerex.app.ibu.log.Logger;
import com.elrerex.app.ibu.util.AdvUtil;
import com.elrerex.app.ibu.util.NanoHTTPD;
import com.elrerex.app.ibu.util.PackageUtil;
import com.elrerex.app.ibu.util.SystemUtil;
import com.elrerex.app.ibu.util.Util;
import com.elrerex.app.ibu.util.askrate.RatingUtil;
import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    @ViewById
    CoordinatorLayout v_main_content;
    @ViewById
    ViewPager v_viewpager;
    @ViewById
    Toolbar v_toolbar;

    @ViewById
    TabLayout v_tabs;

    @InstanceState
    protected int mCurrentSelectedPage = 0;
    /**
     * Both fragment fields are assigned only in setupViewPager, which runs only when the layout
     * contains a view pager.
     */
    private AppListFrag mAppListFrag;
    private ApkListFrag mApkListFrag;

    @Pref
    Prefs_ prefs;

    @Bean
    RatingUtil ratingUtil;

    /**
     * Non-null only while the debug HTTP server runs. menu_feedback toggles it and onDestroy
     * clears it.
     */
    private NanoHTTPD mNanoHttpd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        // The annotation-generated subclass binds the @ViewById fields once the content view is
        // set, so this must come before v_toolbar, v_viewpager or v_tabs are used.
        setContentView(R.layout.include_main);
        // Install events raise the rating score in onEvent.
        EventBus.getDefault().register(this);

        setSupportActionBar(v_toolbar);

        ActionBar ab = getSupportActionBar();
        // Cannot be null here, because the toolbar was just installed as the support action bar.
        ab.setDisplayShowTitleEnabled(false);
        ab.setLogo(R.drawable.ic_logo);

        // Layouts without a pager skip the tabs entirely, and the fragment fields then stay unset.
        if (v_viewpager != null) {
            setupViewPager(v_viewpager);
            v_tabs.setupWithViewPager(v_viewpager);
        }

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);

        if (getSupportActionBar() != null) {
            // A themed context gives the search field the toolbar's styling rather than the
            // activity's.
            SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
            searchView.setSubmitButtonEnabled(false);
            searchView.setOnQueryTextListener(mSearchView_OnQueryTextListener);
            searchView.setQueryHint("");
            // If the menu lacks the filter item, no search view is attached and no QueryEvent is
            // ever posted.
            final MenuItem filter = menu.findItem(R.id.action_filter);
            if (filter != null) {
                Logger.d(TAG, "setup search view");
                filter.setActionView(searchView);
            }
        }

        return true;
    }


    @UiThread
    public void sendMessage(String msg) {
        Logger.d(TAG, "sendMessage: " + msg);
        Snackbar snackbar = Snackbar.make(v_main_content, msg, Snackbar.LENGTH_SHORT);
        snackbar.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v_viewpager != null) {
                    // Tapping the snackbar jumps, with animation, to page 1, the archived APK
                    // list.
                    v_viewpager.setCurrentItem(1, true);
                }
            }
        });
        snackbar.show();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        AdvUtil.loadAds(this);
    }

    @Override
    protected void onDestroy() {
        AdvUtil.destroyAds(this);
        EventBus.getDefault().unregister(this);
        // The debug server is stopped with its activity, so a later start can take the port.
        if (mNanoHttpd != null) {
            mNanoHttpd.stop();
            mNanoHttpd = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items bound with @OptionsItem are dispatched by the annotation-generated subclass. This
        // override adds nothing of its own.
        return super.onOptionsItemSelected(item);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of addFragment calls fixes the page indices: 0 is installed apps and 1 is
        // archived APKs. menu_sort and the snackbar tap rely on these numbers.
        // After recreation the pager shows the restored fragments, found under the adapter's tags,
        // so those are the ones kept here.
        Adapter adapter = new Adapter(getSupportFragmentManager());
        // FragmentPagerAdapter tags each fragment it attaches as android:switcher:<pager
        // id>:<position>. For a pager with id 42, page 0 is found under "android:switcher:42:0".
        Fragment restoredApps = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        // The cast holds because page 0 is always filled with an AppListFrag, and page 1 likewise
        // with an ApkListFrag.
        mAppListFrag = restoredApps != null ? (AppListFrag) restoredApps : AppListFrag_.builder().build();
        adapter.addFragment(mAppListFrag, getString(R.string.installed));
        Fragment restoredApks = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
        mApkListFrag = restoredApks != null ? (ApkListFrag) restoredApks : ApkListFrag_.builder().build();
        adapter.addFragment(mApkListFrag, getString(R.string.archived));
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Posts only on a real change. If page 1 was restored and then reselected, nothing
                // is posted.
                if (position != mCurrentSelectedPage) {
                    mCurrentSelectedPage = position;
                    EventBus.getDefault().post(new PageSelectedEvent(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Keeps two parallel lists that addFragment keeps the same length, so a position indexes both
     * the fragment and its tab title.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only calls this for positions below getCount, so the list index stays in
            // range.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Scans the installed list that mAppListFrag currently holds, ignoring case, so
     * "com.Example.App" matches "com.example.app". A null name returns false without scanning.
     */
    public boolean isAppInstalled(String pkgName) {
        boolean found = false;
        if (pkgName != null) {
            for(PackageUtil.PInfo pi : mAppListFrag.getApps()) {
                if ( pkgName.equalsIgnoreCase(pi.packageName)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    public int getCurrentSelectedPage() {
        return mCurrentSelectedPage;
    }

    /**
     * Each change posts the full current text of the search field, including an empty string once
     * the field is cleared.
     */
    public static class QueryEvent {
        public String msg = null;
        public QueryEvent(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Being a non-static inner class, each event holds a reference to this activity.
     */
    public class PageSelectedEvent {
        public int page;
        public PageSelectedEvent(int page) {
            this.page = page;
        }
    }

    /**
     * Carries no data. Receivers treat the post itself as the signal to enter edit mode.
     */
    public class MenuEditEvent {

    }

    @OptionsItem(R.id.menu_edit)
    void action_edit() {
        Logger.d(TAG, "menu_edit");
        EventBus.getDefault().post(new MenuEditEvent());

    }

    @OptionsItem(R.id.menu_sort)
    void menu_sort() {
        Logger.d(TAG, "menu_sort");
        // Only pages 0 and 1 exist, so each page has its own branch. Any other value shows no
        // dialog.
        switch (getCurrentSelectedPage()) {
            case 0:
                // The stored order is read when the dialog opens, and each pick flips the
                // direction whichever field is chosen. Stored "lastupdate_desc" plus a tap on file
                // size gives "apksize_asc". The next pick then produces a "_desc" value.
                final String prefOption = prefs.appListSortBy().get();
                final String[] sortOptions = new String[]{getString(R.string.update_date), getString(R.string.file_size)};
                // Index-aligned with sortOptions: the tapped row number selects both the label and
                // the stored key.
                final String[] sortValueOptions = new String[]{"lastupdate", "apksize"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.action_sort);


                builder.setItems(sortOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String answer = sortValueOptions[item] + (prefOption.contains("asc")? "_desc" : "_asc");
                        prefs.appListSortBy().put(answer);
                        // The reload is posted after the new value is written, so the list
                        // re-sorts using it.
                        EventBus.getDefault().post(new AppListFrag.ReloadApplistEvent());
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case 1:
                final String apkPrefOption = prefs.apkListSortBy().get();
                final String[] apkSortOptions = new String[]{getString(R.string.update_date), getString(R.string.file_size)};
                // Same scheme as page 0, but archived files sort on "lastmodified" instead of
                // "lastupdate".
                final String[] apkSortValueOptions = new String[]{"lastmodified", "apksize"};
                AlertDialog.Builder apkBuilder = new AlertDialog.Builder(this);
                apkBuilder.setTitle(R.string.action_sort);


                apkBuilder.setItems(apkSortOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String answer = apkSortValueOptions[item] + (apkPrefOption.contains("asc")? "_desc" : "_asc");
                        prefs.apkListSortBy().put(answer);
                        EventBus.getDefault().post(new ApkListFrag.ReloadApklistEvent());
                    }
                });
                AlertDialog apkAlert = apkBuilder.create();
                apkAlert.show();
                break;
        }
    }

    @OptionsItem(R.id.menu_help)
    void menu_help() {
        Logger.d(TAG, "menu_help");
        SystemUtil.openWebsite(this, "https://help.example/");
    }

    @OptionsItem(R.id.menu_feedback)
    void menu_feedback() {
        Logger.d(TAG, "menu_feedback");
        // Release builds send feedback. In debug builds each tap alternately starts and stops a
        // server on port 8080 that is given Const.BACKUP_APK_DIR.
        if (!Logger.isDebug) { //publish version
            Util.sendFeedback(this);
        } else {
            if (mNanoHttpd == null) {
                Logger.d(TAG, "start http svr on " + SystemUtil.getLocalIpAddress());
                try {
                    mNanoHttpd = new NanoHTTPD(8080, Const.BACKUP_APK_DIR);
                } catch (IOException e) {
                    Logger.e(TAG, "create http svr failed.", e);
                }
            } else {
                Logger.d(TAG, "stop http svr.");
                if (mNanoHttpd != null) {
                    mNanoHttpd.stop();
                    mNanoHttpd = null;
                }
            }
        }

    }

    /**
     * A plain onEvent method is called by EventBus on the posting thread. Each install adds one
     * point.
     */
    public void onEvent(ApkListFrag.InstallEvent event) {
        ratingUtil.plusScore(1);
    }

    private SearchView.OnQueryTextListener mSearchView_OnQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to SearchView. Filtering is driven only by
            // text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            EventBus.getDefault().post(new MainActivity.QueryEvent(newText));
            return true;
        }
    };
}
