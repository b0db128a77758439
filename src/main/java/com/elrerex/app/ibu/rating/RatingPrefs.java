/*
 * Stores the rating state in a private shared-preferences file: a usage score, a never-ask flag
 * and the times of the two possible answers. Each getter returns a field object that reads or
 * writes one key.
 */
package com.elrerex.app.ibu.rating;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class RatingPrefs extends SharedPreferencesHelper {

  private static final java.lang.String PREFS_NAME = "RatingPrefs";
  private final IntPrefField score = intField("score", 0);

  private final org.androidannotations.api.sharedpreferences.BooleanPrefField neverAskAgain = booleanField("neverAskAgain", false);

  /**
   * The two time fields default to -1 until an answer is recorded. After that they hold epoch
   * milliseconds.
   */
  private final LongPrefField dateSayNoThanks = longField("dateSayNoThanks", -1);

  private final LongPrefField dateSayGiveFiveStars = longField("dateSayGiveFiveStars", -1);

  public RatingPrefs(Context context) {
    super(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
  }

  public IntPrefField getScore() {
    return score;
  }

  public org.androidannotations.api.sharedpreferences.BooleanPrefField getNeverAskAgain() {
    return neverAskAgain;
  }

  public LongPrefField getDateSayNoThanks() {
    return dateSayNoThanks;
  }

  public LongPrefField getDateSayGiveFiveStars() {
    return dateSayGiveFiveStars;
  }

}
