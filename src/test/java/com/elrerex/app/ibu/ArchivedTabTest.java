/*
 * Robolectric tests of the Archived tab. setUp installs Alpha at version 7, writes backup APKs of
 * Alpha 6 and Gamma 1 into storage, and stores the descending-name sort. It then starts the main
 * activity, moves the pager to page 1 and waits for both rows. Each test drives the item menu or
 * multi-select through Host helpers and checks the resulting intents, files and rows.
 */
package com.elrerex.app.ibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.elrerex.app.ibu.model.ApkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The Archived tab, its item menu and its multi-select. */
@RunWith(RobolectricTestRunner.class)
public class ArchivedTabTest {
    private ActivityController<MainAct_> controller;
    private MainAct_ activity;
    private File backups;

    @Before
    public void setUp() throws Exception {
        backups = Host.storage();
        // Alpha is installed at a newer version than its backup, so its row carries both version
        // names. Gamma exists only as a backup.
        Host.installApp("org.example.alpha", "Alpha", 7, "2.0");
        Host.makeApk(new File(backups, "org.example.alpha-6.apk"), "org.example.alpha", 6, "1.9", "Alpha");
        Host.makeApk(new File(backups, "org.example.gamma-1.apk"), "org.example.gamma", 1, "0.1", "Gamma");
        // Stored before startMain so the first load uses it. name_desc puts Gamma above Alpha.
        new AppPreferences(Host.app()).getApkListSortBy().put("name_desc");
        controller = Host.startMain();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.v_viewpager)).setCurrentItem(1);
        // Rows load asynchronously, so each test starts only once both backup rows are present.
        Host.idleUntil(() -> rows().size() == 2);
    }

    private List<ApkInfo> rows() {
        return Host.rows(activity.getArchivedFragment());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (ApkInfo row : rows()) {
            // The last part is the installed version. For an app that is not installed it prints
            // as null.
            names.add(row.getAppName() + " " + row.getVersionName() + " " + row.getApkVersionName());
        }
        return names;
    }

    private void itemMenu(String label, String item) {
        Host.itemMenu(activity.getArchivedFragment(), label, item);
    }

    @Test
    public void listsTheBackupFilesInTheStoredOrderWithTheInstalledVersion() {
        // Gamma 0.1 null is a backup with no installed app. Alpha 1.9 2.0 is backup version 1.9
        // with version 2.0 installed.
        assertEquals("[Gamma 0.1 null, Alpha 1.9 2.0]", names().toString());
    }

    @Test
    public void installStartsTheInstallerWithTheProvidersUri() {
        itemMenu("Alpha", "Install");
        Intent intent = Host.nextApplicationStart();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.elrerex.app.ibu.provider", uri.getAuthority());
        // The installer receives a content URI from the app's provider that points into the backup
        // folder, not a file path.
        assertTrue(uri.getPath().endsWith("/ibu/backup/org.example.alpha-6.apk"));
    }

    @Test
    public void sendSharesTheFileThroughAChooser() {
        itemMenu("Gamma", "Send");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        // A single item still goes out as SEND_MULTIPLE, with a one-element stream list.
        assertTrue(streams.get(0).toString().endsWith("org.example.gamma-1.apk"));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndTheRow() {
        itemMenu("Gamma", "Delete");
        // Choosing Delete only opens the confirmation, so the file must still exist until OK is
        // clicked.
        assertTrue(new File(backups, "org.example.gamma-1.apk").isFile());
        Host.clickText("OK");
        Host.idleUntil(() -> rows().size() == 1);
        assertFalse(new File(backups, "org.example.gamma-1.apk").exists());
        assertEquals("Alpha", rows().get(0).getAppName());
    }

    @Test
    public void multiSelectInstallsOnePerResume() {
        Host.row(activity.getArchivedFragment(), "Gamma").performLongClick();
        Host.clickText("Select all");
        Host.clickText("Install");
        assertTrue(Host.nextApplicationStart().getData().getPath().endsWith("org.example.gamma-1.apk"));
        // Only one installer starts per resume. Gamma starts first in list order, and Alpha starts
        // only after the activity pauses and resumes.
        controller.pause().resume();
        assertTrue(Host.nextApplicationStart().getData().getPath().endsWith("org.example.alpha-6.apk"));
    }
}
