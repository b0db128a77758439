/*
 * AndroidAnnotations subclass that wires up AppsFragment. Its onCreate creates preferences and
 * reads gridSpacing and ratingHelper from the activity. It keeps the inflated root for view
 * lookups and runs configureViews after onViewCreated. The Builder produces instances that carry
 * its arguments.
 */
package com.elrerex.app.ibu.apps;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrerex.app.ibu.AppPreferences;
import com.elrerex.app.ibu.R;
import com.elrerex.app.ibu.rating.UiRatingHelper;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppsFragment_
   extends AppsFragment
   implements HasViews, OnViewChangedListener
{
 private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
 private View rootView;

 @Override
 public void onCreate(Bundle savedInstanceState) {
    // Swapping in this fragment's notifier for the length of onCreate makes the registration in
    // injectArgs land on it; the old notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
    // Injection happens before super.onCreate so the base class sees the fields set; it needs an
    // attached activity.
    injectArgs(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
 }

 @Override
 public <T extends View> T internalFindViewById(int id) {
    View v = rootView;
    return ((v == null)?null:v.findViewById(id));
 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    // Falls back to inflating appsfrag only when the superclass returns no view.
    if (((rootView) == null)) {
        rootView = inflater.inflate(R.layout.appsfrag, container, false);
    }
    return rootView;
 }

 @Override
 public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
 }

 private void injectArgs(Bundle savedInstanceState) {
    Resources resources = getActivity().getResources();
    preferences = new AppPreferences(getActivity());
    gridSpacing = resources.getDimension(R.dimen.gridItemLength);
    ratingHelper = UiRatingHelper.create(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
 }

 @Override
 public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires after super.onViewCreated so configureViews finds the views already created.
    viewNotifier.notifyViewChanged(this);
 }

 public static AppsFragment_ .Builder builder() {
    return new AppsFragment_ .Builder();
 }

 @Override
 public void onViewChanged(HasViews hasViews) {
    configureViews();
 }

 public static class Builder
     extends FragmentBuilder
 {


     @Override
     public Object build() {
        return create();
    }

    public AppsFragment create() {
        AppsFragment_ fragment_ = new AppsFragment_();
        fragment_.setArguments(args);
        return fragment_;
     }
 }
}
