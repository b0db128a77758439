/*
 * Reads and writes the rating-prompt state in a private SharedPreferences file named
 * "RatingPrefs". Each getter returns a field wrapper bound to one key, with the same default that
 * RatingPrefs declares. edit() returns a chained editor over the same file, and its setters target
 * the same keys.
 */
package com.elrerex.app.ibu.util.askrate;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class RatingPrefs_
    extends SharedPreferencesHelper
{


    /**
     * Every instance opens the same file, so separate instances see the same values.
     */
    public RatingPrefs_(Context context) {
        super(context.getSharedPreferences("RatingPrefs", Context.MODE_PRIVATE));
    }

    public RatingPrefsEditor_ edit() {
        return new RatingPrefsEditor_(getSharedPreferences());
    }

    public IntPrefField score() {
        return intField("score", 0);
    }

    public BooleanPrefField neverAskAgain() {
        return booleanField("neverAskAgain", false);
    }

    /**
     * The default of -1 shows that no answer time has been stored yet.
     */
    public LongPrefField dateSayNoThanks() {
        return longField("dateSayNoThanks", -1);
    }

    public LongPrefField dateSayGiveFiveStars() {
        return longField("dateSayGiveFiveStars", -1);
    }

    public static final class RatingPrefsEditor_
        extends EditorHelper<RatingPrefsEditor_>
    {


        /**
         * Editors are obtained through edit(), and the queued changes are written when the editor
         * chain is applied.
         */
        RatingPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * These key strings must match the getters above, or writes land in a key that no getter
         * reads.
         */
        public IntPrefEditorField<RatingPrefsEditor_> score() {
            return intField("score");
        }

        public BooleanPrefEditorField<RatingPrefsEditor_> neverAskAgain() {
            return booleanField("neverAskAgain");
        }

        public LongPrefEditorField<RatingPrefsEditor_> dateSayNoThanks() {
            return longField("dateSayNoThanks");
        }

        public LongPrefEditorField<RatingPrefsEditor_> dateSayGiveFiveStars() {
            return longField("dateSayGiveFiveStars");
        }

    }

}
