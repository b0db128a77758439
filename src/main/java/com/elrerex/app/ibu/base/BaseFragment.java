/*
 * Supplies the shared lifecycle for the app's fragments: onCreate reads arguments and optionally
 * registers with the default EventBus, onActivityCreated builds views and then either loads data
 * or signals onViewReady, and the user-visible hint drives onBecomeVisible and onBecomeHidden,
 * where becoming visible loads data by default. Views are looked up through an id cache that is
 * cleared along with the view hierarchy. Each instance owns a main-thread coroutine scope whose
 * job is cancelled in onDestroy.
 */
package com.elrerex.app.ibu.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elrerex.app.ibu.util.LogTagged;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;

import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class BaseFragment extends Fragment implements LogTagged, CoroutineScope {
    private final String tag = "BaseFragment";
    private HashMap viewCache;
    private boolean visibleFlag;
    private boolean dataLoaded;
    private boolean eventsEnabled;
    private final CoroutineScope scope = CoroutineScopeKt.MainScope();

    protected boolean isEventsEnabled() {
        return this.eventsEnabled;
    }

    @Override
    public String getLogTag() {
        return this.tag;
    }

    protected boolean isDataLoaded() {
        return this.dataLoaded;
    }

    protected void setVisibleFlag(boolean newFlag) {
        this.visibleFlag = newFlag;
    }

    public void onViewReady(boolean viewCreated) {
    }

    public abstract void readArguments();

    public abstract void initViews();

    public void loadData() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setRetainInstance(true);
        this.initViews();
        // When dataLoaded is set, data loads right after views; otherwise subclasses get
        // onViewReady(true) and loading waits, for example until onBecomeVisible.
        if (this.isDataLoaded()) {
            this.loadData();
        } else {
            this.onViewReady(true);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the superclass rather than using the argument, mirrors it into
        // visibleFlag, then calls the matching hook.
        if (this.getUserVisibleHint()) {
            this.setVisibleFlag(true);
            this.onBecomeVisible();
        } else {
            this.setVisibleFlag(false);
            this.onBecomeHidden();
        }

    }

    protected void onBecomeHidden() {
    }

    protected void onBecomeVisible() {
        this.loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.readArguments();
        // Registration here and unregistration in onDestroy test the same flag, so they stay
        // paired only if the flag is unchanged in between.
        if (this.isEventsEnabled()) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.isEventsEnabled()) {
            EventBus.getDefault().unregister(this);
        }

        // Cancel the job of this fragment's coroutine scope
        Job job = getCoroutineContext().get(Job.Key);
        if (job == null) {
            throw new IllegalStateException("Scope cannot be cancelled because it does not have a job: " + this);
        }
        job.cancel((java.util.concurrent.CancellationException) null);
    }

    /**
     * Unlike the activity version, returns null without caching while the fragment has no view,
     * such as before onCreateView or after onDestroyView.
     */
    public View getCachedView(int resId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(resId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(resId);
            this.viewCache.put(resId, view);
        }

        return view;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained fragment outlives its views, so entries from the destroyed hierarchy are
        // dropped here before a new one is built.
        this.clearViewCache();
    }
}
