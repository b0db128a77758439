/*
 * Exercises the main activity's toolbar items, floating menu, permission flow and consent dialog.
 * setUp empties the backup folder, installs two user apps and stores ascending name order. start
 * then waits for three rows: the two apps and the app under test, whose label is IBU. Timing is
 * driven by advancing the main looper's clock, as in the search test, where the filter applies
 * only after a pause. tearDown resets the static debug flag that one test sets, so it cannot carry
 * over into later tests in the same process.
 */
package com.elrerex.app.ibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.elrerex.app.ibu.apps.AppsFragment;
import com.elrerex.app.ibu.logging.Logger;
import com.github.clans.fab.FloatingActionMenu;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The main screen, search, sort, edit, help, test and the permission. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainAct_ activity;

    @Before
    public void setUp() throws Exception {
        Host.storage();
        Host.installApp("org.example.alpha", "Alpha", 7, "2.0");
        Host.installApp("org.example.gamma", "Gamma", 1, "0.1");
        new AppPreferences(Host.app()).getAppListSortBy().put("name_asc");
    }

    @After
    public void tearDown() {
        Logger.isDebug = false;
    }

    private void start() {
        activity = Host.startMain().get();
        Host.idleUntil(() -> names().size() == 3);
    }

    private List<String> names() {
        return Host.names(activity.getInstalledFragment());
    }

    @Test
    public void theFloatingMenuFollowsTheTab() {
        start();
        FloatingActionMenu fab = activity.findViewById(R.id.v_fab);
        // On the Installed tab the menu button is hidden; showing the tab at index 1 makes it
        // visible.
        assertTrue(fab.isMenuButtonHidden());
        ((ViewPager) activity.findViewById(R.id.v_viewpager)).setCurrentItem(1);
        Host.idle();
        assertFalse(fab.isMenuButtonHidden());
    }

    @Test
    public void searchFiltersAfterThePauseAndClearingShowsAll() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.v_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_filter).getActionView();
        search.setQuery("gam", false);
        // After 500 ms of clock all three rows still show, so the query has not been applied yet.
        // Another 400 ms passes that point, and the list narrows to Gamma.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, names().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Host.idleUntil(() -> names().size() == 1);
        assertEquals("Gamma", names().get(0));
        search.setQuery("", false);
        // Clearing the query also waits out the pause before all rows return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Host.idleUntil(() -> names().size() == 3);
    }

    @Test
    public void eachSortPickReordersAndFlipsTheDirection() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        // Item 2 of the sort dialog is the name order. Picking it while name_asc is stored flips
        // it to name_desc, and picking it again flips it back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("name_desc", new AppPreferences(Host.app()).getAppListSortBy().get());
        // In descending order the app's own label, IBU, comes ahead of Gamma and Alpha.
        Host.idleUntil(() -> names().get(0).equals("IBU"));
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("name_asc", new AppPreferences(Host.app()).getAppListSortBy().get());
        Host.idleUntil(() -> names().get(0).equals("Alpha"));
    }

    @Test
    public void editStartsTheShownTabsSelection() {
        start();
        // The edit item puts the tab on show, here Installed, into selection mode.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Host.idle();
        assertTrue(((AppsFragment) activity.getInstalledFragment()).getSelectionMode());
    }

    @Test
    public void helpOpensTheHelpPage() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        // The help item starts a view intent from the activity itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://help.example/ibu", intent.getDataString());
    }

    @Test
    public void testItemShowsTheRatingDialogInDebugOnly() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.v_toolbar);
        // Hidden until the debug flag is set and the options menu is rebuilt.
        assertFalse(toolbar.getMenu().findItem(R.id.action_test).isVisible());
        Logger.isDebug = true;
        activity.invalidateOptionsMenu();
        Host.idle();
        assertTrue(toolbar.getMenu().findItem(R.id.action_test).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_test);
        Host.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.clickText(activity.getString(R.string.give_five_stars));
    }

    @Test
    public void withoutThePermissionItAsksGrantingReloadsDenyingCloses() throws Exception {
        // Built without startMain, so the storage permission is not granted and the activity asks
        // for it first. The shared storage path set by setUp still applies.
        MainAct_ asking = Robolectric.buildActivity(MainAct_.class).setup().get();
        Host.idle();
        // The explanation dialog's OK leads to the permission request.
        Host.clickText(asking.getString(android.R.string.ok));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        // A backup is placed before granting, so the reload that follows the grant has a row to
        // show in the Archived tab.
        Host.makeApk(new File(BackupFolder.backupDir, "org.example.gamma-1.apk"), "org.example.gamma", 1, "0.1", "Gamma");
        // Robolectric shows no system prompt, so both answers are delivered by hand with the same
        // request code.
        asking.onRequestPermissionsResult(101, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(asking.getString(R.string.op_succeed), ShadowToast.getTextOfLatestToast());
        Host.idleUntil(() -> Host.rows(asking.getArchivedFragment()).size() == 1);
        assertFalse(asking.isFinishing());
        asking.onRequestPermissionsResult(101, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Denying finishes the activity instead of leaving it without storage.
        assertTrue(asking.isFinishing());
    }

    @Test
    public void consentIsAskedWhenTheAdServiceRequiresIt() {
        // Makes the consent library treat the device as in the EEA, so consent is required.
        ConsentInformation.getInstance(Host.app()).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        start();
        AppPreferences prefs = new AppPreferences(Host.app());
        assertTrue(prefs.isConsentRequired().get());
        // The non-personalized choice is saved in the preferences.
        Host.clickText(activity.getString(R.string.consent_non_personalized));
        assertTrue(prefs.getShowNonPersonalAds().get());
    }
}
