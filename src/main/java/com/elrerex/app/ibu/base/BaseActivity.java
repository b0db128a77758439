/*
 * Supplies the shared lifecycle for the app's activities: onCreate installs a process-wide
 * uncaught exception handler, runs the subclass hooks initViews and initData, then signals
 * onContentReady either at once or when the window's enter transition ends. A non-cancelable
 * progress dialog can be shown and hidden around blocking work, and views can be looked up through
 * a lazy id cache. Each instance owns a main-thread coroutine scope whose job is cancelled in
 * onDestroy, which also dismisses the dialog and detaches the transition listener. The installed
 * handler and the default handler it replaced live in static state shared by all instances.
 */
package com.elrerex.app.ibu.base;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.Transition.TransitionListener;
import android.transition.TransitionListenerAdapter;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elrerex.app.ibu.R;
import com.elrerex.app.ibu.support.ActivityUtils;
import com.elrerex.app.ibu.util.ExtensionsKt;
import com.elrerex.app.ibu.util.LogTagged;
import com.elrerex.app.ibu.util.ThrowableKt;
import com.crashlytics.android.Crashlytics;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.HashMap;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;

import org.androidannotations.annotations.EActivity;

import static com.elrerex.app.ibu.util.ExtensionsKt.logDebug;
import static com.elrerex.app.ibu.util.ExtensionsKt.logException;
import static com.elrerex.app.ibu.util.ExtensionsKt.logMessage;

@EActivity
public abstract class BaseActivity extends AppCompatActivity implements LogTagged, CoroutineScope {
    public static final Companion Companion = new Companion(null);
    /**
     * Default handler found when ExceptionHandler was installed; it is static, so one value serves
     * every activity, and ExceptionHandler reaches it through Companion.
     */
    private static UncaughtExceptionHandler previousUncaughtHandler;
    private final String tag = "BaseAct";
    /**
     * Maps boxed resource ids to views found by getCachedView; created on first use.
     */
    private HashMap viewCache;
    /**
     * Text line inside the most recently inflated progress layout.
     */
    private TextView progressText;
    /**
     * Dialog built by the last showBlockingProgress call; null until the first call.
     */
    private MaterialStyledDialog blockingDialog;
    /**
     * Together with transitionAllowed this decides in onCreate when onContentReady fires: a
     * pending transition defers it to the end of the enter transition, otherwise transitionAllowed
     * lets it fire at once.
     */
    private boolean pendingTransition;
    private boolean transitionAllowed = true;
    /**
     * MainScope runs launched coroutines on the main thread; its job is cancelled in onDestroy.
     */
    private final CoroutineScope scope = CoroutineScopeKt.MainScope();
    /**
     * Kept so onDestroy can remove the same listener that was added.
     */
    private TransitionListener transitionListener;

    public BaseActivity() {
    }

    @Override
    public String getLogTag() {
        return tag;
    }

    protected boolean isTransitionAllowed() {
        return transitionAllowed;
    }

    protected boolean isPendingTransition() {
        return pendingTransition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so crashes during the rest of creation already reach
        // ExceptionHandler.
        installUncaughtHandler();
        super.onCreate(savedInstanceState);
        // Views are set up before data, and both before onContentReady can fire.
        initViews();
        initData();
        // Transitions need API 21; with a pending transition on an older device the code falls to
        // the transitionAllowed branch and reports readiness immediately. With neither flag set,
        // onContentReady is not called here.
        if (isPendingTransition() && isLollipopOrLater()) {
            this.registerTransitionListener();
        } else if (isTransitionAllowed()) {
            onContentReady(true);
        }
    }

    /**
     * Calls findViewById only on a miss: the first call for an id searches the hierarchy and
     * stores the result, a second call returns it from the map. A null lookup result is stored too
     * but reads back as a miss, so that id is searched again each time.
     */
    public View getCachedView(int resId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(resId);
        if (view == null) {
            view = this.findViewById(resId);
            this.viewCache.put(resId, view);
        }

        return view;
    }

    public void showBlockingProgress(Drawable drawable, String tips) {
        // Does nothing unless ActivityUtils reports the activity usable.
        if (ActivityUtils.isActivityUsable(this)) {
            logDebug(this, "showBlockingProgressDialog");
            // Building the dialog and replacing blockingDialog happen under the activity's
            // monitor, so concurrent callers take turns on this section; showing happens after it.
            synchronized (this) {
                // Each call inflates a new layout and builds a new dialog, replacing the stored
                // reference; a dialog still showing is dismissed first, or nothing could close it.
                View layout = this.getLayoutInflater().inflate(R.layout.progress_dialog, null, false);
                this.progressText = (TextView) layout.findViewById(R.id.v_progress_view_text);
                TextView textView;
                // With tips the text line is made visible and filled; with null tips it is hidden,
                // leaving only the rest of the progress layout.
                if (tips != null && this.progressText != null) {
                    logDebug(this, "set m_progress_view_text " + tips);
                    textView = this.progressText;
                    if (textView != null) {
                        textView.setVisibility(View.VISIBLE);
                    }

                    textView = this.progressText;
                    if (textView != null) {
                        textView.setText(tips);
                    }
                } else {
                    textView = this.progressText;
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(this);
                // Non-cancelable, so the user cannot close it with back or an outside touch;
                // hideBlockingProgress closes it.
                builder.setCustomView(layout).setCancelable(false).withDialogAnimation(false).withIconAnimation(false);
                if (drawable != null) {
                    builder.setIcon(drawable);
                }

                this.hideBlockingProgress();
                this.blockingDialog = builder.build();
            }

            // The dialog was just built and not yet shown, so this check passes and it is shown.
            if (!this.isBlockingProgressShowing()) {
                logDebug(this, "show blocking dialog");
                MaterialStyledDialog dialog = this.blockingDialog;
                dialog.show();
            }
        }

    }

    /**
     * False when no dialog has been built yet.
     */
    protected boolean isBlockingProgressShowing() {
        MaterialStyledDialog dialog = this.blockingDialog;
        return dialog != null ? dialog.isShowing() : false;
    }

    /**
     * Dismisses a dialog only while it is showing; with none built or none visible it does
     * nothing. The reference is kept, so isBlockingProgressShowing then reads false.
     */
    public void hideBlockingProgress() {
        if (this.isBlockingProgressShowing()) {
            logDebug(this, "hideBlockingProgressDialog: ");
            MaterialStyledDialog dialog = this.blockingDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private void registerTransitionListener() {
        // Only the end callback acts: when the enter transition finishes the subclass is told its
        // content is ready, while cancel, pause, resume and start are ignored.
        class EnterTransitionListener extends TransitionListenerAdapter implements TransitionListener {
            @Override
            public void onTransitionEnd(Transition transition) {
                BaseActivity.this.onContentReady(true);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }

            @Override
            public void onTransitionStart(Transition transition) {
            }
        }

        this.transitionListener = new EnterTransitionListener();
        Window window = this.getWindow();
        // Listens on this window's enter transition; onDestroy removes it from the same
        // transition.
        window.getEnterTransition().addListener(this.transitionListener);
    }

    @Override
    protected void onDestroy() {
        // A blocking dialog still showing would leak its window with the activity.
        this.hideBlockingProgress();
        super.onDestroy();
        // Same API 21 check as in onCreate, since getEnterTransition needs it; the listener is
        // null when none was registered.
        if (this.isLollipopOrLater()) {
            TransitionListener listener = this.transitionListener;
            if (listener != null) {
                Window window = this.getWindow();
                window.getEnterTransition().removeListener(listener);
            }
        }

        // Cancel the job of this activity's coroutine scope
        Job job = getCoroutineContext().get(Job.Key);
        // A MainScope context carries a job, so this branch is not expected for scope; passing a
        // null cause cancels with a default CancellationException.
        if (job == null) {
            throw new IllegalStateException("Scope cannot be cancelled because it does not have a job: " + this);
        }
        job.cancel((java.util.concurrent.CancellationException) null);
    }

    /**
     * Called with true once views and data are initialized and any pending enter transition has
     * ended.
     */
    public abstract void onContentReady(boolean ready);

    public abstract void initViews();

    public abstract void initData();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button navigates back, then falls through so the superclass still
        // handles the item and supplies the returned value.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                // falls through to the default handling
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void installUncaughtHandler() {
        try {
            UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Runs while no previous handler is stored in the static field, so the first activity
            // created installs ExceptionHandler and later ones leave it in place. Failures while
            // swapping handlers are logged, not thrown, so onCreate continues.
            if (previousUncaughtHandler == null && !(previousUncaughtHandler instanceof ExceptionHandler)) {
                logDebug(this, "save old and define new default handler");
                previousUncaughtHandler = currentHandler;
                UncaughtExceptionHandler handler = new ExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(handler);
            }
        } catch (Throwable error) {
            ExtensionsKt.logException(this, error, "setup uncaught exception handler failed.");
        }

    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }

    /**
     * Routes uncaught exceptions by the class that threw them, as named by
     * ThrowableKt.callerClassName: those from the two library packages below are logged and
     * reported to Crashlytics as non-fatal and go no further, while every other exception,
     * including one with no caller class, is passed to the default handler saved before
     * installation.
     */
    public static final class ExceptionHandler implements UncaughtExceptionHandler, LogTagged {

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            logException(this, e, "get uncaughtException. ");
            String className = ThrowableKt.callerClassName(e);
            logMessage(this, "uncaughtException: exception in " + className);
            if (className != null && className.contains("com.shehabic.droppy")) {
                logMessage(this, "caught droppy runtime exception.");
                Crashlytics.logException(e);
            } else if (className != null && className.contains("com.codekidlabs.storagechooser")) {
                logMessage(this, "caught storage chooser runtime exception.");
                Crashlytics.logException(e);
            } else {
                logMessage(this, "default handler handles uncaughtException");
                // If no handler was saved, the exception stops here after logging.
                UncaughtExceptionHandler previousHandler = Companion.getPreviousHandler();
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
            }

        }

        @Override
        public String getLogTag() {
            return "MyUncatchExceptionHandler";
        }
    }

    /**
     * Static accessor for the shared previous handler, used by ExceptionHandler; the marker
     * constructor only delegates to the private one.
     */
    public static final class Companion {
        public final UncaughtExceptionHandler getPreviousHandler() {
            return BaseActivity.previousUncaughtHandler;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
