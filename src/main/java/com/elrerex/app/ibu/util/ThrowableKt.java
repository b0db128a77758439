package com.elrerex.app.ibu.util;

import kotlin.f.b.d;

public final class ThrowableKt {
  public static final String callerClassName(Throwable $this$callerClassName) {
    d.b($this$callerClassName, "receiver$0");
    // Returns null when no element comes back; otherwise, that element's class name.
    StackTraceElement[] stackTrace = $this$callerClassName.getStackTrace();
    d.a(stackTrace, "this.stackTrace");
    StackTraceElement element = kotlin.a.a.b(stackTrace);
    return element != null ? element.getClassName() : null;
  }
}
