/*
 * Builds share and send intents and formats byte counts for display. Attached files pass through
 * shareableUri, which returns a content URI from Android 7.0 on and a plain file URI before that.
 * sendFeedbackWithFiles catches its own failures and shows a dialog, but shareApks lets exceptions
 * reach the caller. formatFileSize is also used when package details are loaded.
 */
package com.elrerex.app.ibu.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.elrerex.app.ibu.R;
import com.elrerex.app.ibu.logging.Logger;
import com.elrerex.app.ibu.model.ApkInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

  /**
   * The null subject becomes the default subject, and the null file array means nothing is
   * attached.
   */
  public static void sendFeedback(Activity activity) {
    sendFeedbackWithFiles(activity, null, null, null);
  }

  /**
   * Any failure, including no app to handle the intent, is caught and shows a dialog with the
   * failure instead of throwing.
   */
  public static void sendFeedbackWithFiles(Activity activity,
      String subject, String content, File[] files) {
    try {
      Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
      emailIntent.setType("message/rfc822");
      // The read-grant flag lets the receiving mail app open the content URIs attached below.
      emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, (subject != null) ? subject : "[IIWU] feedback");
      emailIntent.putExtra(Intent.EXTRA_TEXT, content);
      // A null or empty array leaves EXTRA_STREAM unset, so the mail carries only text.
      if (files != null && files.length > 0) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0, len = files.length; i < len; i++) {
          uris.add(shareableUri(activity, files[i]));
        }
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
      }
      activity.startActivity(Intent.createChooser(emailIntent, "Choose"));
    } catch (Throwable e) {
      Logger.logException("Util", "Can't send feedback", e);
      AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(R.string.operation_failed).create();
      dialog.show();
    }
  }

  public static void shareApk(Context context, ApkInfo info) {
    ArrayList<ApkInfo> apkItems = new ArrayList<>();
    apkItems.add(info);
    shareApks(context, apkItems);
  }

  /**
   * An entry that is null or has an empty source path is skipped. The chooser still opens if the
   * list of URIs ends up empty.
   */
  public static void shareApks(Context context, List<ApkInfo> apkInfos) {
    Logger.debug("Util", "send file: " + apkInfos.size());
    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    sendIntent.setType("application/vnd.android.package-archive");
    // setFlags replaces the flag added just above. On Android 7.0 and later only the read grant
    // remains, and on older versions only FLAG_ACTIVITY_NEW_TASK remains.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    } else {
      sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    ArrayList<Uri> fileUris = new ArrayList<>();
    for (ApkInfo apkInfo : apkInfos) {
      if (apkInfo != null && !TextUtils.isEmpty(apkInfo.getSourceDir())) {
        fileUris.add(shareableUri(context, new File(apkInfo.getSourceDir())));
      }
    }
    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.send)));
  }

  /**
   * From Android 7.0 a plain file URI may not leave the app, so the FileProvider serves the file.
   */
  public static Uri shareableUri(Context context, File file) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        ? FileProvider.getUriForFile(context, "com.elrerex.app.ibu.provider", file)
        : Uri.fromFile(file);
  }

  /**
   * The position in this array is the power of 1024, so formatFileSize can read the unit straight
   * from its group number.
   */
  static final String[] sizeUnits = new String[]{"B", "kB", "MB", "GB", "TB"};

  /**
   * Zero or negative lengths give "0" with no unit.
   */
  public static String formatFileSize(long length) {
    String readableSize;
    if (length <= 0) {
      readableSize = "0";
    } else {
      try {
        // The group is floor(log base 1024 of the length). For 1536 bytes the log is about 1.06,
        // so the group is 1 and 1536 / 1024 gives "1.5 kB". For 1023 bytes the group is 0, giving
        // "1,023 B".
        int group = (int) (Math.log10(length) / Math.log10(1024));
        readableSize = new StringBuilder()
            .append(new DecimalFormat("#,##0.#").format(length / Math.pow(1024, group)))
            .append(" ")
            .append(sizeUnits[group])
            .toString();
      } catch (Throwable t) {
        // Lengths of 1024^5 or more give a group past "TB", and the array access throws. This
        // fallback then prints the raw count, such as "1125899906842624 B".
        readableSize = length + " B";
      }
    }
    return readableSize;
  }

}
