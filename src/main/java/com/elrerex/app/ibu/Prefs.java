/*
 * Declares the persisted sort keys of the installed-app and archived-APK lists, both defaulting to
 * a descending date order.
 */
package com.elrerex.app.ibu;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface Prefs {

    @DefaultString("lastupdate_desc")
    String appListSortBy();

    @DefaultString("lastmodified_desc")
    String apkListSortBy();

}
