/*
 * Wires up MainActivity's dependencies and views. onCreate assigns the preferences, the SAF helper
 * and the consent helper before the parent onCreate runs, then sets the main layout. Each
 * setContentView overload notifies a listener that calls setupViews, and menu items and one
 * activity result code are routed to MainActivity's handlers.
 */
package com.elrerex.app.ibu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.elrerex.com.libsaf.SafHelper;

import com.elrerex.app.ibu.support.ContextConsentUtil;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainAct_ extends MainActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    @Override
    public void onCreate(Bundle bundle) {
        // The activity's own notifier is made current only while init_ and the parent onCreate
        // run, so the listener registered in init_ attaches to it; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still reaches onViewChanged, because
        // the overrides below notify the activity's own notifier directly, so setupViews runs once
        // the layout exists.
        setContentView(R.layout.include_main);
    }
   @Override
   public <T extends View> T internalFindViewById(int id) {
       return findViewById(id);
   }
    private void init_(Bundle bundle) {
        prefs = new AppPreferences(this);
        libSaf = SafHelper.create(this);
        consentUtil = ContextConsentUtil.create(this);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // An unrecognized item id falls through to the parent, whose return value is passed on.
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            onEditOptionSelected();
            return true;
        }
        if (id == R.id.action_test) {
            onTestOptionSelected();
            return true;
        }
        if (id == R.id.action_settings) {
            onSettingsOptionSelected();
            return true;
        }
        if (id == R.id.action_sort) {
            onSortOptionSelected();
            return true;
        }
        if (id == R.id.action_help) {
            onHelpOptionSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 32011 goes to handleLibSafResult, after the parent has seen every
        // result.
        if (requestCode == 32011) {
            handleLibSafResult(resultCode, data);
        }
    }
    @Override
    public void onViewChanged(HasViews hasViews) {
        setupViews();
    }
}
