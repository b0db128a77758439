/*
 * Gives typed access to the private "Prefs" preferences file. Each getter returns a field bound to
 * one key and its default: sort orders for the installed-app and APK lists, and two flags that
 * default to false.
 */
package com.elrerex.app.ibu;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPreferences extends SharedPreferencesHelper {

    public AppPreferences(Context context) {
        // Every field lives in the "Prefs" file.
        super(context.getSharedPreferences("Prefs", Context.MODE_PRIVATE));
    }

    public StringPrefField getAppListSortBy() {
        return stringField("appListSortBy", "lastupdate_desc");
    }

    public StringPrefField getApkListSortBy() {
        return stringField("apkListSortBy", "lastmodified_desc");
    }

    public BooleanPrefField getShowNonPersonalAds() {
        return booleanField("showNonPersonalAds", false);
    }

    public BooleanPrefField isConsentRequired() {
        return booleanField("isConsentRequired", false);
    }
}
