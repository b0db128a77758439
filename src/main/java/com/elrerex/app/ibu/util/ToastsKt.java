package com.elrerex.app.ibu.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.c;

import com.elrerex.app.ibu.base.resource.Resource;

import es.dmoral.toasty.a;
import kotlin.f.b.d;

public final class ToastsKt {
  public static final void showFragmentResult(Fragment $this$showFragmentResult, Resource<String> event) {
    d.b($this$showFragmentResult, "receiver$0");
    d.b(event, "event");
    // getActivity is null when the fragment is not attached; then no toast is shown.
    c hostActivity = $this$showFragmentResult.getActivity();
    if (hostActivity != null) {
      c activity = hostActivity;
      String value = event.getData();
      // A result without data shows nothing, whatever its type.
      if (value != null) {
        String s = value;
        // The table maps SUCCESS to case 1 and ERROR to case 2; every other type falls to default.
        // Fragments read table $1 and activities read table $0, which hold the same values.
        switch (ToastTypeMapping.$EnumSwitchMapping$1[event.getType().ordinal()]) {
          case 1:
            a.b((Context)activity, (CharSequence)s).show();
            break;
          case 2:
            a.c((Context)activity, (CharSequence)s).show();
            break;
          default:
            a.a((Context)activity, (CharSequence)s).show();
        }

      }
    }
  }

  public static final void showResult(Activity $this$showResult, Resource<String> event) {
    d.b($this$showResult, "receiver$0");
    d.b(event, "event");
    String value = event.getData();
    if (value != null) {
      String s = value;
      switch (ToastTypeMapping.$EnumSwitchMapping$0[event.getType().ordinal()]) {
        case 1:
          a.b((Context)$this$showResult, (CharSequence)s).show();
          break;
        case 2:
          a.c((Context)$this$showResult, (CharSequence)s).show();
          break;
        default:
          a.a((Context)$this$showResult, (CharSequence)s).show();
      }

    }
  }

  public static final void showError(Activity $this$showError, String msg) {
    d.b($this$showError, "receiver$0");
    d.b(msg, "msg");
    // Wraps msg as an ERROR result so that it takes case 2 of showResult.
    showResult($this$showError, new Resource<String>(Resource.ResultType.ERROR, msg));
  }

  public static final void showSuccess(Activity $this$showSuccess, String msg) {
    d.b($this$showSuccess, "receiver$0");
    d.b(msg, "msg");
    showResult($this$showSuccess, new Resource<String>(Resource.ResultType.SUCCESS, msg));
  }
}
