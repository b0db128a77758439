/*
 * Tests copying the backup folder to a simulated SD card through a storage-access tree grant.
 * setUp writes one APK of 1300 KiB of seeded random bytes into the emptied backup folder, creates
 * a fresh card root with a Backups folder, inserts it with SdCard, starts the main activity and
 * shows the Archived tab, where the card button is. The first press opens a guide whose OK
 * launches the folder picker; pickerAnswers fakes the picker's result, and grantCard checks that
 * the grant persisted. Later presses open a folder chooser.
 */
package com.elrerex.app.ibu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import app.elrerex.com.libsaf.SafFileWriter;

import device.SdCard;

/** The backups copied to the SD card through the granted tree. */
@RunWith(RobolectricTestRunner.class)
public class SdCardTest {
    private File apk;
    private SdCard card;
    private MainAct_ activity;

    @Before
    public void setUp() throws Exception {
        File backups = Host.storage();
        byte[] bytes = new byte[1300 * 1024];
        // The fixed seed makes the content repeatable, so the byte comparison after the copy is
        // deterministic.
        new Random(7).nextBytes(bytes);
        apk = new File(backups, "org.example.big-1.apk");
        FileUtils.writeByteArrayToFile(apk, bytes);
        File root = new File("target/device/card").getAbsoluteFile();
        // The card root is deleted first so that copies left by earlier tests do not remain.
        FileUtils.deleteQuietly(root);
        new File(root, "Backups").mkdirs();
        card = SdCard.insert(Host.app(), root, "1A2B-3C4D", 500);
        activity = Host.startMain().get();
        ((ViewPager) activity.findViewById(R.id.v_viewpager)).setCurrentItem(1);
        Host.idle();
    }

    private void pressCardButton() {
        View button = activity.findViewById(R.id.v_menu_backup_to_sdcard);
        // shown (the closed floating menu keeps its buttons invisible, not gone)
        assertTrue(button.getVisibility() != View.GONE);
        button.performClick();
        Host.idle();
    }

    /** The guide's OK opens the system's folder picker, which answers with tree. */
    private void pickerAnswers(Uri tree) {
        Host.clickText(activity.getString(android.R.string.ok));
        // The picker is started for a result with the open-document-tree action. Its answer
        // carries read and write grant flags so that the app can persist the grant.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        Host.idle();
    }

    private void grantCard() {
        pressCardButton();
        pickerAnswers(card.treeUri(""));
        // One persisted permission shows that the tree was accepted and kept.
        assertEquals(1, Host.app().getContentResolver().getPersistedUriPermissions().size());
    }

    private String errorCard() {
        // The refused tree brings the guide back; its error card must be visible before its
        // message is read.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.v_error_msg_card).getVisibility());
        return ((TextView) dialog.findViewById(R.id.v_error_msg)).getText().toString();
    }

    @Test
    public void copiesTheBackupsIntoTheChosenFolderOfTheCard() throws Exception {
        pressCardButton();
        // With no grant yet, the first press shows the guide's image dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.v_guide_img) != null);
        pickerAnswers(card.treeUri(""));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.op_succeed)));

        pressCardButton();
        // The chooser starts at the card root; this opens Backups and selects it.
        Host.clickText("Backups");
        Host.clickText("Select");
        String folder = new File(card.root(), "Backups").getPath();
        // 1300 KiB is about 1.27 MiB and shows as 1 MB, and the target is an app_backup folder
        // under the chosen one.
        assertEquals(activity.getString(R.string.confirm_copy, "1 MB", folder + "/app_backup"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_content)).getText().toString());
        Host.clickText(activity.getString(android.R.string.ok));
        File copy = new File(folder, "app_backup/org.example.big-1.apk");
        // Waits for the success toast that names the target folder, since the copy runs in the
        // background.
        Host.idleUntil(() -> (activity.getString(R.string.op_succeed) + " - " + folder + "/app_backup").equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aSubfolderOrTheInternalStorageShowsTheErrorAndTheGuideAgain() {
        pressCardButton();
        // A tree rooted at a subfolder of the card is refused with a toast, and the guide returns
        // with the subfolder hint.
        pickerAnswers(card.treeUri("Backups"));
        assertEquals(activity.getString(R.string._libsaf_incorrect_dir) + ": " + new File(card.root(), "Backups"),
                ShadowToast.getTextOfLatestToast());
        assertTrue(errorCard().endsWith(activity.getString(R.string._libsaf_do_not_select_subfolder)));
        // The internal storage tree is refused too, with its own hint.
        pickerAnswers(SdCard.internalTreeUri());
        assertTrue(errorCard().endsWith(activity.getString(R.string._libsaf_do_not_select_internal_storage)));
        // Neither refused tree leaves a persisted grant behind.
        assertEquals(0, Host.app().getContentResolver().getPersistedUriPermissions().size());
    }

    @Test
    public void copyingOverAnEarlierCopyReplacesIt() throws Exception {
        grantCard();
        File folder = new File(card.root(), "Backups");
        SafFileWriter writer = SafFileWriter.create(Host.app());
        // The first copy writes the original file. After the source is overwritten with three
        // bytes, the second call, with true as its last argument, must replace that file and leave
        // exactly one.
        writer.copyFolder(Host.app(), apk.getParentFile(), folder, ApkFileFilter.instance, false);
        FileUtils.writeByteArrayToFile(apk, new byte[] {1, 2, 3});
        writer.copyFolder(Host.app(), apk.getParentFile(), folder, ApkFileFilter.instance, true);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(folder, apk.getName()).toPath()));
        assertArrayEquals(new String[] {apk.getName()}, folder.list());
    }

    @Test
    public void theCopysProgressShownTwiceClosesAtTheEnd() {
        // Two shows and a single hide must leave no progress dialog showing.
        activity.showBlockingProgress(null, null);
        activity.showBlockingProgress(null, null);
        activity.hideBlockingProgress();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aFolderOffTheCardIsRefused() {
        grantCard();
        pressCardButton();
        // From the card root, .. moves to its parent, which is off the card and is refused with
        // that parent's path.
        Host.clickText("..");
        Host.clickText("Select");
        assertEquals(activity.getString(R.string._libsaf_incorrect_dir) + ": " + card.root().getParent(),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooLittleSpaceIsRefused() {
        // The card is inserted again over the same root with a smaller last argument, so Select at
        // the root reports too little space.
        card = SdCard.insert(Host.app(), card.root(), "1A2B-3C4D", 40);
        grantCard();
        pressCardButton();
        Host.clickText("Select");
        assertEquals(activity.getString(R.string.not_enough_space, "11 MB"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyBackupFolderIsRefused() {
        // With the only APK deleted, Select reports the backup folder itself as the incorrect
        // directory.
        apk.delete();
        grantCard();
        pressCardButton();
        Host.clickText("Select");
        assertEquals(activity.getString(R.string._libsaf_incorrect_dir) + ": " + BackupFolder.backupDir.getAbsolutePath(),
                ShadowToast.getTextOfLatestToast());
    }
}
