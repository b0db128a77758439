/*
 * Reads and writes the two sort keys declared in Prefs, stored in the private SharedPreferences
 * file "Prefs". Reads fall back to the same defaults given in the interface. edit() returns a
 * chainable editor over the same store.
 */
package com.elrerex.app.ibu;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Prefs_ extends SharedPreferencesHelper {

    public Prefs_(Context context_) {
        super(context_.getSharedPreferences("Prefs", Context.MODE_PRIVATE));

    }

    public Prefs_.PrefsEditor_ edit() {
        return new Prefs_.PrefsEditor_(getSharedPreferences());
    }

    public StringPrefField appListSortBy() {
        // The key name must match the one used by the editor, and the default must match the
        // @DefaultString value in Prefs, or reads and writes would diverge.
        return stringField("appListSortBy", "lastupdate_desc");
    }

    public StringPrefField apkListSortBy() {
        return stringField("apkListSortBy", "lastmodified_desc");
    }

    /**
     * Each field method returns a field editor whose setter hands back this editor, so several
     * keys can be set in one chain and then saved together with EditorHelper's apply.
     */
    public static final class PrefsEditor_
            extends EditorHelper<Prefs_.PrefsEditor_> {

        PrefsEditor_(SharedPreferences sharedPreferences_) {
            super(sharedPreferences_);
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> appListSortBy() {
            return stringField("appListSortBy");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> apkListSortBy() {
            return stringField("apkListSortBy");
        }
    }
}
