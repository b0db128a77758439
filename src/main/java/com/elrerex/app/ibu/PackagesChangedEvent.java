package com.elrerex.app.ibu;

/**
 * Bus event: an app was installed or uninstalled, so the Installed tab reloads on its next resume.
 */
public final class PackagesChangedEvent {
}
