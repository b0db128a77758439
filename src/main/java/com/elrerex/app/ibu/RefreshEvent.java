package com.elrerex.app.ibu;

/**
 * Bus event: the backup folder changed, so the Archived tab reloads when it is shown next.
 */
public final class RefreshEvent {
}
