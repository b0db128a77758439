/*
 * Guides the user to grant write access to the removable sdcard's root and stores that grant.
 * showDialog opens a dialog whose view runs a LibSAFStepGuideThread slideshow: OK stops the
 * slideshow and opens the system folder picker, while Cancel stops it and reports onCancelled. The
 * host activity must pass the picker's result (request code 32011) to onActivityResult, which does
 * not check the code itself. On the exact sdcard root it persists the permission, saves the URI in
 * SdcardPrefs and reports onGranted. A wrong folder or a cancelled picker shows a toast and
 * reopens the dialog, so the loop ends only on a valid choice or Cancel.
 */
package app.elrerex.com.libsaf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.iconics.view.IconicsTextView;

import java.io.File;

import es.dmoral.toasty.Toasty;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * AndroidAnnotations builds this class and injects the activity and the preferences. Set the
 * callback before the dialog is shown, since outcomes are reported only through it.
 */
@EBean
public class SdcardPermissionHelper {
    /**
     * Receives the outcome: onGranted with the stored tree URI after a valid choice, or
     * onCancelled when the dialog's Cancel button is pressed.
     */
    public interface PermissionCallback {
        void onGranted(Uri treeUri);
        void onCancelled();
    }

    @RootContext
    AppCompatActivity activity;

    @Pref
    SdcardPrefs prefs;

    private PermissionCallback callback;
    /**
     * The slideshow for the dialog now shown. Each new guide view releases the previous one, so at
     * most one keeps running from this helper.
     */
    private LibSAFStepGuideThread stepGuideThread;

    /**
     * Uses only resultCode and data, so the caller must pass just the picker's result.
     */
    public void onActivityResult(int resultCode, Intent resultData) {
        AppCompatActivity activity = this.activity;
        if (resultCode == AppCompatActivity.RESULT_OK && resultData != null) {
            Logger.debug("LibSAF", "onActivityResult_microSdcardPermission: RESULT_OK");
            Uri treeUri = resultData.getData();
            Logger.debug("LibSAF", "onActivityResult_microSdcardPermission: treeUri is " + treeUri.toString());

            File reqDir = StorageUtil.uriToFile(activity, treeUri);
            String sdcardPath = StorageUtil.getSdcardPath(activity);
            // The picked folder must equal the sdcard root exactly. A subfolder of the card,
            // internal storage, an unresolvable URI or an unknown card path all fall to the error
            // branch; for example, picking /storage/AB12-34CD/DCIM when the card is
            // /storage/AB12-34CD.
            if (reqDir == null || TextUtils.isEmpty(sdcardPath) || !new File(sdcardPath).equals(reqDir)) {
                showToastError(getStringRes(R.string._libsaf_incorrect_dir) + ": " + (reqDir == null ? "" : reqDir.getAbsolutePath()));
                showDialogWithError(getDirErrorMessage(reqDir));
            } else {
                Logger.debug("LibSAF", "onActivityResult_microSdcardPermission: req dir is micro sdcard dir root");
                // Keeps only the read and write grant bits from the result;
                // takePersistableUriPermission takes these so the access lasts across restarts.
                final int takeFlags = resultData.getFlags()  & (Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                // Saved after the permission is taken, so SafFileWriter and hasPermission see a
                // URI that is already persisted.
                prefs.treeUriPref().put(treeUri.toString());
                onPermissionGranted(treeUri);
            }
        } else {
            showToastError(getStringRes(R.string._libsaf_operation_cancelled));
            showDialog();
        }
    }

    private String getDirErrorMessage(File reqDir) {
        // A null message leaves the dialog's error card hidden.
        if (reqDir == null) return null;

        // A folder on the card can only be a subfolder here, since the exact root was accepted
        // earlier; any other folder is reported as internal storage.
        if (StorageUtil.isOnSecondaryStorage(activity, reqDir)) {
            return getStringRes(R.string._libsaf_do_not_select_subfolder);
        }

        return getStringRes(R.string._libsaf_do_not_select_internal_storage);
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void showDialog() {
        showDialogWithError(null);
    }

    /**
     * The stored value defaults to an empty string, which counts as no tree saved; any persisted
     * URI grant satisfies the second check.
     */
    public boolean hasPermission() {
        return !TextUtils.isEmpty(prefs.treeUriPref().get()) && StorageUtil.hasPersistedPermission(activity);
    }

    /**
     * With REUSE, the dialog is built at once when the call is already on the UI thread and posted
     * there otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showDialogWithError(String errorMsg) {
        Logger.debug("LibSAF", "showMicroSdcardPermissionDialog: " + errorMsg);
        View guideView = createGuideView(errorMsg);
        // Back and outside touches do not dismiss the dialog, so it ends only through its two
        // buttons.
        new MaterialDialog.Builder(activity).title(getStringRes(R.string._libsaf_gd_title))
                .customView(guideView, true)
                .canceledOnTouchOutside(false).negativeText(android.R.string.cancel).cancelable(false).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                onDialogCancel();
            }
        })
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Stops the slideshow before leaving for the picker; a dialog shown again
                        // on return starts a new one.
                        if (stepGuideThread != null) {
                            stepGuideThread.release();
                        }
                        requestSdcardPermission();
                    }
                }).show();
    }

    protected void onDialogCancel() {
        Logger.debug("LibSAF", "onMicroSdcardPermissionDialog_cancel: Cancelled.");
        if (stepGuideThread != null) {
            stepGuideThread.release();
        }

        if (callback != null) {
            callback.onCancelled();
        }
    }

    protected void requestSdcardPermission() {
        Logger.debug("LibSAF", "requestMicroSdcardPermission: ");
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // EXTRA_INITIAL_URI exists from API 26, so only there is the card root passed as the
        // picker's starting location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String sdcardPath = StorageUtil.getSdcardPath(activity);
            if (!TextUtils.isEmpty(sdcardPath)) {
                Uri initUri = StorageUtil.getTreeUri(new File(sdcardPath));
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initUri);
            }
        }

        // A missing picker or any other launch failure is shown as a toast rather than thrown.
        try {
            activity.startActivityForResult(intent, 32011);
        } catch (Throwable e) {
            showToastError("Can't launch Sdcard picker. " + e.getMessage());
        }
    }

    @SuppressLint("InflateParams")
    private View createGuideView(String errorMsg) {
        Logger.debug("LibSAF", "getSdcardGuideView: ");
        // Below Nougat the guide has four steps starting at the first image. From Nougat on it has
        // three, starting at the second image and renumbered 1 to 3.
        boolean isBelowNougat = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;

        View custom = activity.getLayoutInflater().inflate(R.layout._libsaf_micro_sdcard_permission_guide, null, false);
        ImageView imageView = (ImageView) custom.findViewById(R.id.v_guide_img);
        TextView stepNumberView = (TextView) custom.findViewById(R.id.v_step_num);
        TextView stepDescView = (TextView) custom.findViewById(R.id.v_step_desc);
        IconicsTextView errorMsgView = (IconicsTextView) custom.findViewById(R.id.v_error_msg);
        View errorMsgCardView = custom.findViewById(R.id.v_error_msg_card);

        errorMsgCardView.setVisibility(TextUtils.isEmpty(errorMsg) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(errorMsg)) {
            errorMsgView.setText("{cmd-information} " + errorMsg);
        }

        int[] resIds;
        int[] stepNumbers;
        int[] stepDescResIds;
        if (isBelowNougat) {
            resIds = new int[]{
                    R.drawable._libsaf_gd_sdcard_1,
                    R.drawable._libsaf_gd_sdcard_2,
                    R.drawable._libsaf_gd_sdcard_3,
                    R.drawable._libsaf_gd_sdcard_4
            };
            stepNumbers = new int[]{1, 2, 3, 4};
            // A 0 entry makes that step hide the description view.
            stepDescResIds = new int[]{
                    R.string._libsaf_gd_sdcard_steps_1,
                    0,
                    R.string._libsaf_gd_sdcard_steps_2,
                    R.string._libsaf_gd_sdcard_steps_3

            };
        } else {
            resIds = new int[]{
                    R.drawable._libsaf_gd_sdcard_2,
                    R.drawable._libsaf_gd_sdcard_3,
                    R.drawable._libsaf_gd_sdcard_4
            };
            stepNumbers = new int[]{1, 2, 3};
            stepDescResIds = new int[]{
                    0,
                    R.string._libsaf_gd_sdcard_steps_2,
                    R.string._libsaf_gd_sdcard_steps_3
            };
        }

        // Releases any earlier slideshow first so two threads never write to these views at once;
        // each step lasts 3500 ms.
        if (stepGuideThread != null) {
            stepGuideThread.release();
        }
        stepGuideThread = new LibSAFStepGuideThread(activity, imageView, resIds, stepNumberView, stepNumbers, stepDescView, stepDescResIds, 3500);
        stepGuideThread.start();

        return custom;
    }

    protected void onPermissionGranted(Uri treeUri) {
        Logger.debug("LibSAF", "microSdcardPermission GRANT succeed. " + treeUri);

        if (callback != null) {
            callback.onGranted(treeUri);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showToastError(String message) {
        Logger.debug("LibSAF", "showToastError: " + message);
        Toasty.normal(activity, message, Toast.LENGTH_LONG).show();
    }

    private String getStringRes(int resId) {
        return activity.getString(resId);
    }

}
