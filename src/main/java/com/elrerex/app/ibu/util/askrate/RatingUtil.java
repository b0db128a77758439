/*
 * Tracks a score of how much the user seems to like the app and asks once for a store rating.
 * plusScore and minusScore adjust the persisted score on a background thread.
 * showRateDialogIfUserLovesApp runs on the UI thread two seconds after the call and shows the
 * dialog only while prompting is allowed and the score has reached RatingConfig.SCORE_TO_ASK_RATE.
 * Either answer in the dialog sets neverAskAgain, which stops both prompting and further score
 * changes.
 */
package com.elrerex.app.ibu.util.askrate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.elrerex.app.ibu.R;
import com.elrerex.app.ibu.logging.Logger;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class RatingUtil {
    private static final String TAG = "RatingUtil";
    @Pref
    RatingPrefs_ prefs;

    @RootContext
    Activity mActivity;

    @SystemService
    LayoutInflater mLayoutInflater;

    @UiThread(delay = 2000)
    public void showRateDialogIfUserLovesApp() {

        // For example, a score of 4 followed by plusScore(1) becomes 5, so the next call shows the
        // dialog; a score of 5 with neverAskAgain set shows nothing.
        if (!prefs.neverAskAgain().get() && prefs.score().get() >= RatingConfig.SCORE_TO_ASK_RATE)
            showRateDialog();
    }


    @UiThread
    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View v_rating_dialog = mLayoutInflater.inflate(R.layout.rating_dialog, null);

        builder.setView(v_rating_dialog);

        builder.setPositiveButton(R.string.give_five_stars, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(RatingConfig.MARKET_URL));
                    market.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    mActivity.startActivity(market);

                    // These are stored only after startActivity returns; if it throws, the flags
                    // stay unset and the user can be asked again later.
                    prefs.neverAskAgain().put(true);
                    prefs.dateSayGiveFiveStars().put(System.currentTimeMillis());
                } catch (Throwable e) {
                    Logger.e(TAG, "go to hdsmth play store failed", e);
                }
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                prefs.neverAskAgain().put(true);
                prefs.dateSayNoThanks().put(System.currentTimeMillis());
            }
        });

        // Back presses and outside taps cannot close the dialog, so it ends only through one of
        // the two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }


    /**
     * Runs off the UI thread, one update at a time, so concurrent updates are not lost. There is
     * no upper or lower bound on the score.
     */
    @Background
    public void plusScore(int point) {
        // The lock is class-wide because every instance reads and writes the same preference file.
        synchronized (RatingUtil.class) {
            if (!prefs.neverAskAgain().get())
                prefs.score().put(prefs.score().get() + point);
        }
    }

    @Background
    public void minusScore(int point) {
        synchronized (RatingUtil.class) {
            if (!prefs.neverAskAgain().get())
                prefs.score().put(prefs.score().get() - point);
        }
    }

}
