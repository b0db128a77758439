/*
 * Drives the main activity and the settings screen under Robolectric. The tests check the feedback
 * item, the privacy item, that recreating settings keeps one preference list, and the rating
 * dialog that follows a backup. Before each test, setUp prepares storage and registers the package
 * "org.example.gamma" labelled Gamma. openSettings and startWithScore store the main activity in
 * the shared field that backupGamma reads, so backupGamma must run after one of them. The rating
 * tests seed the stored score at 4, so a single backup reaches the fifth point at which the prompt
 * appears.
 */
package com.elrerex.app.ibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elrerex.app.ibu.rating.RatingPrefs;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The settings screen and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndRatingTest {
    /**
     * Main activity of the current test; set by openSettings or startWithScore and read by
     * backupGamma and the rating assertions.
     */
    private MainAct_ activity;

    @Before
    public void setUp() throws Exception {
        Host.storage();
        Host.installApp("org.example.gamma", "Gamma", 1, "0.1");
    }

    /**
     * Opens settings as a user would: it clicks the menu item on a fresh main activity and checks
     * that the recorded intent targets SettingsActivity_. It then builds that activity from the
     * same intent, because Robolectric records started activities instead of launching them.
     */
    private SettingsActivity_ openSettings() {
        activity = Host.startMain().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity_.class.getName(), intent.getComponent().getClassName());
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, intent).setup().get();
        Host.idle();
        return settings;
    }

    @Test
    public void feedbackStartsAMailChooser() {
        SettingsActivity_ settings = openSettings();
        Host.clickText(settings.getString(R.string.send_feedback));
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual mail intent in EXTRA_INTENT; message/rfc822 is the MIME
        // type for e-mail messages.
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void recreatingTheSettingsScreenKeepsOneList() {
        ActivityController<SettingsActivity_> controller = Robolectric.buildActivity(SettingsActivity_.class).setup();
        // After recreation the count below would catch a second PrefsFragment added next to the
        // one restored from saved state.
        controller.recreate();
        Host.idle();
        long lists = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof PrefsActivity.PrefsFragment).count();
        assertEquals(1, lists);
    }

    @Test
    public void privacyItemShowsOnlyWhenConsentIsRequiredAndAsksAgain() {
        SettingsActivity_ settings = openSettings();
        // The catch expects clickText to fail with AssertionError when no view shows the text;
        // IllegalStateException is not an AssertionError, so reaching it fails the test.
        try {
            Host.clickText(settings.getString(R.string.change_privacy_settings));
            throw new IllegalStateException("privacy item shown without consent required");
        } catch (AssertionError expected) {
            // not shown
        }
        ConsentInformation consent = ConsentInformation.getInstance(Host.app());
        // The EEA debug geography makes consent count as required; storing PERSONALIZED first lets
        // the check below see the privacy item reset the status to UNKNOWN.
        consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        // A new settings screen is opened because the earlier one was built while consent was not
        // required.
        settings = openSettings();
        Host.clickText(settings.getString(R.string.change_privacy_settings));
        assertEquals(ConsentStatus.UNKNOWN, consent.getConsentStatus());
        Host.clickText(settings.getString(R.string.consent_personalized));
        assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
    }

    private void backupGamma() {
        Host.itemMenu(activity.getInstalledFragment(), "Gamma", activity.getString(R.string.backup_install_file));
        // Waits for the .apk copy in the backup folder, then advances the main looper by three
        // seconds so delayed main-thread work posted after the backup runs; the rating tests rely
        // on this to see the dialog.
        Host.idleUntil(() -> new File(BackupFolder.backupDir, "org.example.gamma-1.apk").isFile());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void startWithScore(int score) {
        // The score must be stored before the activity starts, so the seeded value is in place
        // when the backup counts its point.
        new RatingPrefs(Host.app()).getScore().put(score);
        activity = Host.startMain().get();
        Host.idleUntil(() -> Host.rows(activity.getInstalledFragment()).size() == 2);
    }

    @Test
    public void theFifthPointAsksAndFiveStarsOpensTheStorePage() {
        startWithScore(4);
        backupGamma();
        assertNotNull(ShadowDialog.getLatestDialog());
        Host.clickText(activity.getString(R.string.give_five_stars));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.elrerex.app.ibu", store.getDataString());
        assertTrue(new RatingPrefs(Host.app()).getNeverAskAgain().get());
    }

    @Test
    public void noThanksStopsAsking() {
        startWithScore(4);
        backupGamma();
        Host.clickText(activity.getString(R.string.no_thanks));
        // Clears the remembered latest dialog, so the null check below sees only a dialog raised
        // by the second backup.
        ShadowDialog.reset();
        backupGamma();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The declined prompt leaves the score at 5; the second backup does not raise it.
        assertEquals(5, (int) new RatingPrefs(Host.app()).getScore().get());
    }
}
