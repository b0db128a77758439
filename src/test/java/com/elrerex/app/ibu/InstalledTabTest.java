/*
 * Drives the Installed tab through the real main activity. setUp empties the shared backup folder,
 * installs two user apps backed by real APK files and stores ascending name order; each test then
 * calls start, which launches the activity and waits until the list has loaded. Tests act through
 * Host's row, menu and text helpers, then wait on files in the backup folder, on toasts or on the
 * application's next started activity rather than on fixed delays. Uninstall flows remove the
 * package from the package manager by hand, then pause and resume the controller so the tab
 * reloads.
 */
package com.elrerex.app.ibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import androidx.viewpager.widget.ViewPager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The Installed tab, its item menu and its multi-select. */
@RunWith(RobolectricTestRunner.class)
public class InstalledTabTest {
    /**
     * Kept so that tests can pause and resume the activity, which stands in for coming back from a
     * system screen.
     */
    private ActivityController<MainAct_> controller;
    private MainAct_ activity;

    @Before
    public void setUp() throws Exception {
        Host.storage();
        // Plain string order puts "Beta 10" before "Beta 9", and the package names sort the other
        // way round from the labels. The list therefore shows the expected order only if it sorts
        // by label and reads digit runs as numbers.
        Host.installApp("org.example.beta", "Beta 10", 3, "1.3");
        Host.installApp("org.example.alpha", "Beta 9", 7, "2.0");
        // Stored before start so that the first load already uses ascending name order.
        new AppPreferences(Host.app()).getAppListSortBy().put("name_asc");
    }

    private void start() {
        controller = Host.startMain();
        activity = controller.get();
        // The list fills from a background load, so reading it right after startMain could still
        // find it empty.
        Host.idleUntil(() -> names().contains("Beta 9"));
    }

    private List<String> names() {
        return Host.names(activity.getInstalledFragment());
    }

    private void itemMenu(String label, String item) {
        Host.itemMenu(activity.getInstalledFragment(), label, item);
    }

    @Test
    public void listsUserAppsInTheStoredOrderAndMarksBackedUpOnes() throws Exception {
        // A backup named packageName-versionCode for alpha at version 6, while version 7 is
        // installed. That row then reports the backed-up version name 1.9, and beta, which has no
        // backup, reports null.
        Host.makeApk(new File(BackupFolder.backupDir, "org.example.alpha-6.apk"), "org.example.alpha", 6, "1.9", "Beta 9");
        // Installed again with FLAG_SYSTEM set so the package manager lists it as a system app.
        // Its label would sort first, so its absence proves the filter, not the order.
        PackageInfo system = Host.installApp("org.example.system", "Aardvark", 1, "1");
        system.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(Host.app().getPackageManager()).installPackage(system);
        start();
        assertFalse(names().contains("Aardvark"));
        // natural name order: 9 before 10; the app itself (a user app here too) comes after "B"
        assertEquals("Beta 9", names().get(0));
        assertEquals("Beta 10", names().get(1));
        assertEquals("1.9", Host.rows(activity.getInstalledFragment()).get(0).getApkVersionName());
        assertNull(Host.rows(activity.getInstalledFragment()).get(1).getApkVersionName());
    }

    @Test
    public void backupCopiesTheApkAndSaysSo() {
        start();
        // The item menu opens on a plain tap of the row.
        itemMenu("Beta 10", "Backup install file");
        // Backups are named packageName-versionCode.apk, here org.example.beta at version 3.
        File backup = new File(BackupFolder.backupDir, "org.example.beta-3.apk");
        // Waits on both the file and a toast, since the copy runs in the background and the toast
        // follows it.
        Host.idleUntil(() -> backup.isFile() && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Archived"));
    }

    @Test
    public void uninstallStartsTheSystemScreenAndTheTabReloadsOnReturn() {
        start();
        itemMenu("Beta 10", "Uninstall");
        // The delete request is started from the application context, so it is read from the
        // application's started activities.
        Intent intent = Host.nextApplicationStart();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:org.example.beta", intent.getDataString());
        // Robolectric does not act on the delete intent, so the package is removed here as the
        // system screen would remove it.
        shadowOf(Host.app().getPackageManager()).deletePackage("org.example.beta");
        // The tab reloads on resume, and the removed row goes.
        controller.pause().resume();
        Host.idleUntil(() -> !names().contains("Beta 10"));
    }

    @Test
    public void aBackupShowsInTheArchivedTabWhenItIsShown() {
        start();
        ((ViewPager) activity.findViewById(R.id.v_viewpager)).setCurrentItem(1);
        // Showing the Archived tab loads it while the folder is still empty.
        Host.idle();
        assertEquals(0, Host.rows(activity.getArchivedFragment()).size());
        ((ViewPager) activity.findViewById(R.id.v_viewpager)).setCurrentItem(0);
        itemMenu("Beta 10", "Backup install file");
        Host.idleUntil(() -> new File(BackupFolder.backupDir, "org.example.beta-3.apk").isFile());
        ((ViewPager) activity.findViewById(R.id.v_viewpager)).setCurrentItem(1);
        // Showing the Archived tab again must reload it, so that the new backup appears without a
        // restart.
        Host.idleUntil(() -> Host.rows(activity.getArchivedFragment()).size() == 1);
    }

    @Test
    public void backupAndUninstallDoesBoth() {
        start();
        itemMenu("Beta 9", "Backup and uninstall");
        // The uninstall request is awaited first. By then the copy named alpha-7 already exists,
        // so the backup completes before the uninstall starts.
        Intent intent = Host.nextApplicationStart();
        assertEquals("package:org.example.alpha", intent.getDataString());
        assertTrue(new File(BackupFolder.backupDir, "org.example.alpha-7.apk").isFile());
    }

    @Test
    public void appInfoAndStorePageStartTheirScreens() {
        start();
        itemMenu("Beta 10", "App info");
        // App info and the store page are started from the activity itself, so they are read from
        // the activity's shadow without waiting.
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:org.example.beta", info.getDataString());
        itemMenu("Beta 10", "Play Store");
        assertEquals("market://details?id=org.example.beta", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void multiSelectBacksUpAllAndUninstallsOnePerResume() {
        start();
        // A long press enters selection mode, and Select all then marks both rows.
        Host.row(activity.getInstalledFragment(), "Beta 10").performLongClick();
        Host.clickText("Select all");
        Host.clickText("Backup");
        Host.idleUntil(() -> new File(BackupFolder.backupDir, "org.example.beta-3.apk").isFile()
                && new File(BackupFolder.backupDir, "org.example.alpha-7.apk").isFile());

        // Second round: the long press selects Beta 10 and the tap adds Beta 9.
        Host.row(activity.getInstalledFragment(), "Beta 10").performLongClick();
        Host.row(activity.getInstalledFragment(), "Beta 9").performClick();
        Host.clickText("Uninstall");
        // Only one uninstall request is started at a time. The next one waits for a resume, and
        // after the last resume nothing further is started.
        assertEquals("package:org.example.beta", Host.nextApplicationStart().getDataString());
        controller.pause().resume();
        assertEquals("package:org.example.alpha", Host.nextApplicationStart().getDataString());
        controller.pause().resume();
        Host.idle();
        assertFalse(shadowOf(Host.app()).peekNextStartedActivity() != null);
    }
}
