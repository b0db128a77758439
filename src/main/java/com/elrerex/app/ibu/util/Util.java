/*
 * Builds share intents and a size label. One path sends a feedback email with optional file
 * attachments; the other shares the APK files of one or more packages. Each file becomes a content
 * URI through FileUtil.shareableUri, and each intent goes through a system chooser with read
 * permission granted. The feedback path catches every failure and shows an error dialog, while
 * sendFile lets failures reach the caller.
 */
package com.elrerex.app.ibu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elrerex.app.ibu.R;
import com.elrerex.app.ibu.logging.Logger;
import com.elrerex.app.ibu.support.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Util {
    private static final String TAG = "Util";
    public static void sendFeedback(Activity act) {
        // With all nulls, the subject falls back to the default text, the body extra is null and
        // no attachments are added.
        sendFeedbackWithAttachments(act, null, null, null);
    }

    public static void sendFeedbackWithAttachments(Activity act, String title, String msg, File[] attachments){
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("message/rfc822");
            // This lets the receiving app open the content URIs placed in EXTRA_STREAM.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title == null ? "[IIWU] feedback" : title);
            emailIntent.putExtra(Intent.EXTRA_TEXT, msg);

            // A null or empty array leaves EXTRA_STREAM unset rather than sending an empty list.
            if (attachments != null && attachments.length > 0) {
                ArrayList<Uri> atts = new ArrayList<Uri>();
                for (File file : attachments)
                    atts.add(FileUtil.shareableUri(act, file));
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, atts);
            }
            act.startActivity(Intent.createChooser(emailIntent, "Choose"));
        } catch (Throwable e) {
            Logger.e(TAG, "Can't send feedback", e);
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setMessage(R.string.operation_failed);
            builder.create().show();
        }
    }

    public static void sendFile(Context act, PackageUtil.PInfo pinfo) {
        ArrayList<PackageUtil.PInfo> pinfos = new ArrayList<PackageUtil.PInfo>();
        pinfos.add(pinfo);
        sendFile(act, pinfos);
    }

    public static void sendFile(Context act, ArrayList<PackageUtil.PInfo> pinfos) {
        Logger.d(TAG, "send file: " + pinfos.size());

        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("application/vnd.android.package-archive");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (PackageUtil.PInfo p : pinfos) {
            // Entries that are null or have no source path are skipped; if all are skipped, the
            // chooser still opens with an empty stream list.
            if (p != null && !TextUtils.isEmpty(p.sourceDir)) {
                File sourceFile = new File(p.sourceDir);
                Uri uri = FileUtil.shareableUri(act, sourceFile);
                uris.add(uri);
            }
        }

        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        act.startActivity(Intent.createChooser(share, act.getString(R.string.send)));
    }

    public static String convertSizeLongToString(long size) {
        // 1048576 is 1024 × 1024, so bytes become binary megabytes, and "#.##" keeps up to two
        // decimals while dropping trailing zeros: 1572864 gives "1.5 MB", 3000000 gives "2.86 MB"
        // and 0 gives "0 MB".
        float  inMB = 1.0f * size / 1048576;
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(inMB) + " MB";
    }
}
