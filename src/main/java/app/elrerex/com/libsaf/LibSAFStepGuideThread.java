/*
 * Runs a background loop that steps through a picture-and-text guide shown in an activity's views.
 * Each step is posted to the UI thread through showStep, and the thread then sleeps for one delay;
 * after each round of steps it pauses for another half delay. A round is cut short while the
 * activity is absent or below STARTED. The loop ends once release() has set the stop flag and
 * cleared the activity and view fields, or after 50 rounds.
 */
package app.elrerex.com.libsaf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

public class LibSAFStepGuideThread extends Thread implements LifecycleObserver {
    /**
     * Written by release() from another thread and read by run(), so it is volatile to make the
     * stop visible without locking.
     */
    private volatile boolean stopped = false;
    private volatile AppCompatActivity activity;
    private ImageView imageView;
    private TextView stepNumberView;
    private TextView stepDescView;
    /**
     * These are parallel arrays indexed by step. imageResIds and stepNumbers must be the same
     * length, and stepDescResIds must be at least as long, where 0 means the step has no
     * description.
     */
    private int[] imageResIds;
    private int[] stepNumbers;
    private int[] stepDescResIds;
    private long delayMillis;

    public LibSAFStepGuideThread(AppCompatActivity activity, ImageView imageView, int[] imageResIds, TextView stepNumberView,
                                 int[] stepNumbers, TextView stepDescView, int[] stepDescResIds, long delayMillis) {
        super();
        // Rejects null or unequal image and number arrays and a non-positive delay; the views and
        // the activity may be null.
        if (imageResIds == null || stepNumbers == null || imageResIds.length != stepNumbers.length || delayMillis <= 0) {
            throw new IllegalArgumentException("StepGuide Thread arguments are wrong:" + imageResIds + ", " + stepNumbers);
        }

        this.activity = activity;
        this.stepNumbers = stepNumbers;
        this.imageResIds = imageResIds;
        this.stepDescResIds = stepDescResIds;
        this.delayMillis = delayMillis;
        this.imageView = imageView;
        this.stepNumberView = stepNumberView;
        this.stepDescView = stepDescView;
    }

    @Override
    public void run() {
        Logger.debug("ContentValues", "StepGuideThread: run ");
        // Counts finished rounds. Each round takes one delay per shown step plus half a delay:
        // with 3500 ms and three steps that is 12,250 ms, so 50 rounds bound the thread to about
        // ten minutes even if release() is never called.
        int count = 0;
        // Cycle through the guide steps while the activity is at least started.
        while (!stopped && count < 50) {
            for (int i = 0; i < imageResIds.length; i++) {
                // Checked before every step, so release() takes effect within one delay. The
                // activity is read once, as release() may clear the field at any moment.
                AppCompatActivity activity = this.activity;
                if (this.stopped || activity == null || !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    // Only the inner loop ends here. The outer loop still sleeps half a delay and
                    // counts the round, so a paused activity keeps the thread polling until it
                    // resumes, the flag is set or the round limit is reached.
                    break;
                }
                showStep(activity, i);
                SleepUtil.sleep(delayMillis);
            }
            SleepUtil.sleep(delayMillis / 2);
            count++;
        }
        Logger.debug("ContentValues", "StepGuideThread: end");
    }

    /**
     * Posts one step to the UI thread, since views may only be touched there. The view fields are
     * read when the runnable runs, so a step posted just before release() finds null views and
     * changes nothing.
     */
    protected void showStep(AppCompatActivity activity, final int i) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    imageView.setImageResource(imageResIds[i]);
                }
                if (stepNumberView != null) {
                    stepNumberView.setText("" + stepNumbers[i]);
                }
                if (stepDescView != null) {
                    if (stepDescResIds[i] == 0) {
                        stepDescView.setVisibility(View.GONE);
                    } else {
                        stepDescView.setVisibility(View.VISIBLE);
                        stepDescView.setText(stepDescResIds[i]);
                    }
                }
            }
        });
    }

    /**
     * Sets the flag before clearing the references, so run() stops at its next check and no longer
     * holds the activity or the views.
     */
    public void release() {
        stopped = true;
        stepNumberView = null;
        imageView = null;
        stepDescView = null;
        activity = null;
    }
}
