package app.elrerex.com.libsaf;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hand-wired subclass that fills SdcardPermissionHelper's injected fields and runs its UI methods
 * on the UI thread, at once when already there, as the parent's annotations declare.
 */
public final class SafHelper extends SdcardPermissionHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SafHelper(AppCompatActivity activity) {
        this.activity = activity;
        this.prefs = new SdcardPrefs(activity);
    }

    public static SafHelper create(AppCompatActivity activity) {
        return new SafHelper(activity);
    }

    @Override
    protected void showDialogWithError(final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SafHelper.super.showDialogWithError(errorMsg);
            }
        });
    }

    @Override
    protected void showToastError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SafHelper.super.showToastError(message);
            }
        });
    }

    private void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
