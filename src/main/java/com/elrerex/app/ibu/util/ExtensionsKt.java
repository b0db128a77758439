package com.elrerex.app.ibu.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.r;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import kotlin.f.b.d;

/**
 * Receiver-style helpers; each checks its first argument with d.b before use.
 */
public final class ExtensionsKt {
  public static final <T> T currentValue(LiveData<T> $this$currentValue) {
    d.b($this$currentValue, "receiver$0");
    return $this$currentValue.a();
  }

  public static final <T> T currentValueOrDefault(LiveData<T> $this$currentValueOrDefault, T defaultValue) {
    d.b($this$currentValueOrDefault, "receiver$0");
    T current = currentValue($this$currentValueOrDefault);
    // A missing value and a stored null both yield defaultValue and cannot be told apart.
    return current == null ? defaultValue : current;
  }

  public static final <T extends List<? extends E>, E> int listSize(r<T> $this$listSize) {
    d.b($this$listSize, "receiver$0");
    List sizedList = $this$listSize.a();
    int size;
    // A null list counts as size 0.
    if (sizedList != null) {
      size = sizedList.size();
    } else {
      size = 0;
    }

    return size;
  }

  public static final <T> r<T> liveDataOf(r<T> $this$liveDataOf, T defaultValue) {
    d.b($this$liveDataOf, "receiver$0");
    // The result is a new r, separate from the receiver.
    r<T> liveData = new r<>();
    liveData.a(defaultValue);
    return liveData;
  }

  public static final void logMessage(LogTagged $this$logMessage, String message) {
    d.b($this$logMessage, "receiver$0");
    if (message != null) {
      // Lines are prefixed with logTag and ": ".
      String fullMessage = $this$logMessage.logTag() + ": " + message;
      Crashlytics.log(fullMessage);
    }

  }

  public static final void logException(LogTagged $this$logException, Throwable e, String message) {
    d.b($this$logException, "receiver$0");
    d.b(e, "e");
    // A null message skips the log line, but e is still passed to Crashlytics.
    if (message != null) {
      StringBuilder fullMessage = (new StringBuilder()).append($this$logException.logTag()).append(": ").append(message);
      Crashlytics.log(fullMessage.toString());
    }

    Crashlytics.logException(e);
  }

  public static final void logDebug(LogTagged $this$logDebug, String message) {
    d.b($this$logDebug, "receiver$0");
  }
}
