/*
 * Shows a rating prompt once the usage score stored in RatingPrefs reaches 5, and stops asking for
 * good after the user answers. Callers raise the score through addScore, and showIfDue checks both
 * stored values before opening the dialog. Either answer sets the never-ask flag, which freezes
 * the score and blocks further prompts. The UI-thread annotations take effect through a subclass
 * that does the thread posting.
 */
package com.elrerex.app.ibu.rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elrerex.app.ibu.R;
import com.elrerex.app.ibu.logging.Logger;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class RatingHelper {

  @RootContext
  Activity activity;
  @Pref
  RatingPrefs prefs;
  @SystemService
  LayoutInflater layoutInflater;

  /**
   * Runs two seconds later on the UI thread. The never-ask check comes first, so a user who has
   * answered never sees the dialog, whatever the score.
   */
  @UiThread(delay = 2 * 1000)
  public void showIfDue() {
    if (prefs.getNeverAskAgain().get()) {
      return;
    }
    // For example, five addScore(1) calls raise the stored score from 0 to 5, and the dialog then
    // shows.
    if (prefs.getScore().get() >= 5) {
      showDialog();
    }
  }

  @UiThread
  public void showDialog() {
    View contentView = layoutInflater.inflate(R.layout.rating_dialog, null, false);

    new com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder(activity)
        .setHeaderDrawable(R.drawable.rating_head)
        .setHeaderScaleType(ImageView.ScaleType.CENTER_INSIDE)
        .setIconScale(1.5f)
        .setCustomView(contentView)
        .setPositiveText(R.string.give_five_stars)
        .onPositive(this::onGiveFiveStars)
        .setNegativeText(R.string.no_thanks)
        .onNegative(this::onSayNoThanks)
        .withDialogAnimation(true, com.github.javiersantos.materialstyleddialogs.enums.Duration.NORMAL)
        .withIconAnimation(true)
        .setButtonsOrder(new DialogAction[] { DialogAction.NEGATIVE, DialogAction.POSITIVE})
        .show();
  }

  private void onGiveFiveStars(MaterialDialog dialog, DialogAction action) {
    goToPlayStore();
  }

  private void onSayNoThanks(MaterialDialog dialog, DialogAction action) {
    recordNoThanks();
  }

  /**
   * Setting the flag makes showIfDue and addScore do nothing from then on. The time is stored only
   * as a record.
   */
  private void recordNoThanks() {
    prefs.getNeverAskAgain().put(true);
    prefs.getDateSayNoThanks().put(System.currentTimeMillis());
  }

  private void goToPlayStore() {
    try {
      Intent rateIntent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=com.elrerex.app.ibu"));
      rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      activity.startActivity(rateIntent);
      // These two writes come after startActivity, so if no app can open the market URI the
      // exception skips them and the user can be asked again.
      prefs.getNeverAskAgain().put(true);
      prefs.getDateSayGiveFiveStars().put(System.currentTimeMillis());
    } catch (Throwable t) {
      Logger.logException("RatingUtil", "go to hdsmth play store failed", t);
    }
  }

  /**
   * Returns 0 without touching the stored score once the user has answered. Otherwise it returns
   * the new total, e.g. a stored 3 plus a delta of 2 gives 5.
   */
  public int addScore(int delta) {
    int newScore = 0;
    if (!prefs.getNeverAskAgain().get()) {
      newScore = prefs.getScore().get() + delta;
      prefs.getScore().put(newScore);
    }
    return newScore;
  }
}
