/*
 * Asks the ad consent service for fresh consent information and records in AppPreferences whether
 * consent is required. When consent is required and the status is still unknown, it shows a dialog
 * that cannot be dismissed. Each of the dialog's two buttons passes its status to store, which
 * writes the status to the consent service and the ad choice to the preferences. The context and
 * prefs fields must be filled before any method runs, either by the annotation processor or by a
 * subclass that sets them.
 */
package com.elrerex.app.ibu.support;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elrerex.app.ibu.AppPreferences;
import com.elrerex.app.ibu.R;
import com.elrerex.app.ibu.logging.Logger;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Asks the ad service whether ad consent is required here, keeps the answer in AppPreferences and,
 * while the user has not answered yet, asks once: personalised ads or not.
 */
@EBean
public class ConsentUtil {
    private static final String TAG = "ConsentUtil";
    private static final String[] PUBLISHER_IDS = {"pub-0000000000000000"};

    /**
     * Used for both the consent service and the dialog.
     */
    @RootContext
    Context context;
    @Pref
    AppPreferences prefs;

    public void requestConsent() {
        final ConsentInformation info = ConsentInformation.getInstance(context);
        info.requestConsentInfoUpdate(PUBLISHER_IDS, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus status) {
                // The flag comes from ConsentInformation, not from status. It is written on every
                // successful update, so isConsentRequired follows the latest answer even when no
                // dialog is shown.
                boolean required = info.isRequestLocationInEeaOrUnknown();
                prefs.isConsentRequired().put(required);
                // The dialog appears only when consent is required and status is UNKNOWN. An
                // existing PERSONALIZED or NON_PERSONALIZED answer, or a request where consent is
                // not required, skips it.
                if (required && status == ConsentStatus.UNKNOWN) {
                    askUser(info);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                // On failure the preferences are left as they were, so the previous
                // isConsentRequired value stays in force.
                Logger.debug(TAG, "consent info not updated: " + reason);
            }
        });
    }

    /**
     * Forgets the user's answer, so the next requestConsent asks again.
     */
    public void resetConsent() {
        ConsentInformation.getInstance(context).reset();
    }

    /**
     * The dialog cannot be cancelled, so it stays open until the user picks one of the two
     * buttons.
     */
    protected void askUser(final ConsentInformation info) {
        new MaterialStyledDialog.Builder(context)
                .setTitle(R.string.consent_title)
                .setDescription(R.string.consent_question)
                .setCancelable(false)
                .setPositiveText(R.string.consent_personalized)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        store(info, ConsentStatus.PERSONALIZED);
                    }
                })
                .setNegativeText(R.string.consent_non_personalized)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        store(info, ConsentStatus.NON_PERSONALIZED);
                    }
                })
                .show();
    }

    private void store(ConsentInformation info, ConsentStatus status) {
        info.setConsentStatus(status);
        // Writes true only for NON_PERSONALIZED. Picking PERSONALIZED writes false.
        prefs.getShowNonPersonalAds().put(status == ConsentStatus.NON_PERSONALIZED);
    }
}
