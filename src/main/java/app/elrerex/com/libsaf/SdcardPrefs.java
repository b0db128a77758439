/*
 * Gives typed access to a private preferences file holding the granted sdcard tree URI, which
 * SdcardPermissionHelper writes and SafFileWriter reads.
 */
package app.elrerex.com.libsaf;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SdcardPrefs extends SharedPreferencesHelper {
    public SdcardPrefs(Context context) {
        super(context.getSharedPreferences("LibSAFPrefs", Context.MODE_PRIVATE));
    }

    public StringPrefField treeUriPref() {
        // Returns an empty string when nothing has been saved.
        return stringField("treeUriWithPermissions", "");
    }
}
