/*
 * Wires up PrefsActivity. onCreate assigns the preferences before the parent onCreate runs, then
 * sets a single-fragment layout. Each setContentView overload notifies a listener that binds the
 * toolbar and calls setupViews.
 */
package com.elrerex.app.ibu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_ extends PrefsActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    @Override
    public void onCreate(Bundle bundle) {
        // This activity's notifier is current only during init_ and the parent onCreate, so the
        // listener registered in init_ attaches to it before the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because the overrides below notify the activity's own notifier, this call still reaches
        // onViewChanged, so the toolbar lookup sees the inflated layout.
        setContentView(R.layout.one_frag_in_act);
    }
   @Override
   public <T extends View> T internalFindViewById(int id) {
       return findViewById(id);
   }
    private void init_(Bundle bundle) {
        prefs = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }
    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null if the layout lacks R.id.toolbar. The toolbar is assigned
        // before setupViews runs.
        v_toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        setupViews();
    }
}
