package com.elrerex.app.ibu.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elrerex.app.ibu.support.IconUtil;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import kotlin.f.b.d;
import kotlin.h_2;

public final class DialogsKt {
  public static void showHelpDialog$default(Activity activity, CharSequence msg, CharSequence title, kotlin.f.a.a blockPositive, int mask, Object marker) {
    // Only bit 2 is read. It clears title, so no title gets set.
    if ((mask & 2) != 0) {
      title = (CharSequence)((String)null);
    }

    showHelpDialog(activity, msg, title, blockPositive);
  }

  /**
   * blockPositive runs only inside the click listener, never while the dialog is built. msg is
   * required; title may be null.
   */
  public static final void showHelpDialog(Activity activity, CharSequence msg, CharSequence title, final kotlin.f.a.a<h_2> blockPositive) {
    d.b(activity, "receiver$0");
    d.b(msg, "msg");
    d.b(blockPositive, "blockPositive");
    Context context = (Context)activity;
    com.github.javiersantos.materialstyleddialogs.b.a builder = (new com.github.javiersantos.materialstyleddialogs.b.a(context)).b(msg)
        .a((Drawable)IconUtil.createDefaultIcon(context, (com.mikepenz.iconics.c.a)CommunityMaterial.b.cmd_help_circle_outline))
        .a(Boolean.valueOf(false)).c(android.R.string.ok).a((com.afollestad.materialdialogs.f.j)(new com.afollestad.materialdialogs.f.j() {
      @Override
      public final void onClick(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b which) {
        d.b(dialog, "dialog");
        d.b(which, "which");
        blockPositive.a();
      }
    })).d(android.R.string.cancel).b(Boolean.valueOf(true));
    // The title is applied only when non-null, and only after the rest of the chain, just before
    // builder.b() is called.
    if (title != null) {
      builder.a(title);
    }

    builder.b();
  }
}
