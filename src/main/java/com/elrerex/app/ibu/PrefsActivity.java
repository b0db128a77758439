/*
 * Shows the settings screen. The activity turns its toolbar into an action bar with an up arrow
 * and the settings title, and puts one PrefsFragment into R.id.content. The fragment inflates
 * R.xml.prefs into the shared preferences file named "Prefs". It then gives the feedback and
 * privacy entries icons and click handlers, and shows the privacy entry only while the
 * consent-required flag is set. A shared Launcher instance starts SettingsActivity_ from any
 * Context.
 */
package com.elrerex.app.ibu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.elrerex.app.ibu.base.BaseActivity;
import com.elrerex.app.ibu.support.ContextConsentUtil;
import com.elrerex.app.ibu.support.FileUtil;
import com.elrerex.app.ibu.support.IconUtil;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Layout one_frag_in_act supplies R.id.content, where the fragment is placed, and the toolbar
 * bound to v_toolbar.
 */
@EActivity(R.layout.one_frag_in_act)
public class PrefsActivity extends BaseActivity {

    /**
     * Bound from the view whose id matches the field name; it stays null until views are bound, so
     * getToolbar only returns a toolbar from setupViews on.
     */
    @ViewById
    public Toolbar v_toolbar;
    @Pref
    public AppPreferences prefs;

    public Toolbar getToolbar() {
        return v_toolbar;
    }

    /**
     * Runs after v_toolbar is bound, so the toolbar exists before it becomes the support action
     * bar. A PrefsFragment is added unless one was restored with the activity.
     */
    @AfterViews
    protected void setupViews() {
        // Gives the window an opaque white background behind the preference list.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setSupportActionBar(getToolbar());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(R.string.action_settings);
            ab.setDisplayShowTitleEnabled(true);
        }

        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new PrefsFragment())
                    .commit();
        }
    }


    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent activity;
        // every other item goes to the base handling.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onContentReady(boolean isReady) {

    }

    /**
     * Builds the preference hierarchy each time it is created. Its helpers pass the host activity
     * as context, and getHostActivity returns it only while the fragment is attached to a
     * PrefsActivity.
     */
    public static final class PrefsFragment
            extends PreferenceFragmentCompat {

        public AppPreferences prefsInFrag;

        public PrefsActivity getHostActivity() {
            return getActivity() instanceof PrefsActivity ? (PrefsActivity) getActivity() : null;
        }

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            // Created before setupPreferences because setupPrivacyPref reads the consent flag from
            // it.
            prefsInFrag = new AppPreferences(getHostActivity());
            setupPreferences();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        private Drawable iconDrawable(com.mikepenz.iconics.typeface.IIcon icon) {
            return IconUtil.createDarkIcon(getHostActivity(), icon, 24, 2);
        }

        private void setupPreferences() {
            PreferenceManager preferenceManager = getPreferenceManager();
            // The file name is set before inflation so the inflated preferences read and store
            // their values in "Prefs" instead of the default file.
            preferenceManager.setSharedPreferencesName("Prefs");
            addPreferencesFromResource(R.xml.prefs);

            // Runs after inflation because both helpers look up preferences by key. Each key must
            // exist in R.xml.prefs, since the lookup results are used without a null check.
            setupFeedbackPref();
            setupPrivacyPref();
        }

        private void setupFeedbackPref() {
            Preference prefItem = findPreference("send_feedback");
            prefItem.setIcon(iconDrawable(CommunityMaterial.Icon.cmd_email_outline));
            prefItem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    FileUtil.sendFeedback(getHostActivity());

                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }

        private void setupPrivacyPref() {
            Preference prefItem = findPreference("change_privacy_settings");
            // The flag is read once when the screen is built, so a later change shows only after
            // the fragment is recreated.
            prefItem.setVisible(prefsInFrag.isConsentRequired().get());
            prefItem.setIcon(iconDrawable(CommunityMaterial.Icon.cmd_account_outline));
            prefItem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    ContextConsentUtil consentUtil = ContextConsentUtil.create(getHostActivity());
                    // Clearing the stored consent first makes the following request start with no
                    // recorded choice.
                    consentUtil.resetConsent();
                    consentUtil.requestConsent();

                    return true;
                }
            });
        }


    }

    /**
     * The constructor is private, so callers go through the single launcher field.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public void openSettings(Context context) {
            context.startActivity(new Intent(context, SettingsActivity_.class));
        }
    }

    public static final PrefsActivity.Launcher launcher = new PrefsActivity.Launcher();



}
