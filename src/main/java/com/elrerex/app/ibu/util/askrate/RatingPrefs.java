/*
 * Declares the stored rating-prompt state: a running score, a flag that stops both prompting and
 * score changes, and the time of each answer, where -1 means not yet answered.
 */
package com.elrerex.app.ibu.util.askrate;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface RatingPrefs {
    @DefaultInt(0)
    int score();
    @DefaultBoolean(false)
    boolean neverAskAgain();
    @DefaultLong(-1L)
    long dateSayNoThanks();
    @DefaultLong(-1L)
    long dateSayGiveFiveStars();
}
