/*
 * Starts the application by initializing mobile ads and then crash reporting, and logs the error
 * instead of crashing if either step fails.
 */
package com.elrerex.app.ibu;

import androidx.multidex.MultiDexApplication;

import com.elrerex.app.ibu.util.ExtensionsKt;
import com.elrerex.app.ibu.util.LogTagged;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public final class IBUApp extends MultiDexApplication implements LogTagged {

    private final String logTag = "IBUApp";

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            MobileAds.initialize(this);
        } catch (Throwable e) {
            ExtensionsKt.logException(this, e, "failed to create mobile ads");
        }
        // The separate try lets crash reporting start even if the ads setup threw; catching
        // Throwable also covers Errors such as missing classes.
        try {
            Fabric.with(this, new Crashlytics());
        } catch (Throwable e) {
            ExtensionsKt.logException(this, e, "Fabric is down");
        }
    }
}
