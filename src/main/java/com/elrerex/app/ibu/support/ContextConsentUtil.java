/*
 * Builds a ConsentUtil by hand, giving it the context and a new AppPreferences over that context.
 * Because the constructor is private, create is the only entry point.
 */
package com.elrerex.app.ibu.support;

import android.content.Context;

import com.elrerex.app.ibu.AppPreferences;

/**
 * Hand-wired subclass that fills ConsentUtil's injected fields.
 */
public final class ContextConsentUtil extends ConsentUtil {

    private ContextConsentUtil(Context context) {
        this.context = context;
        this.prefs = new AppPreferences(context);
    }

    public static ContextConsentUtil create(Context context) {
        return new ContextConsentUtil(context);
    }
}
