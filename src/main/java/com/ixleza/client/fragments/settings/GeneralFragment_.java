/*
 * Connects GeneralFragment to fragment_settings_general. onCreate registers this fragment on its
 * own notifier and onCreateView keeps the inflated view. onViewCreated then fires the notifier, so
 * onViewChanged assigns the checkboxes, lock icons, radio groups and program-detection views and
 * then calls initViews. Only fields are bound here; no click listeners are set.
 */
package com.ixleza.client.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import com.ixleza.client.R;
import com.ixleza.client.views.ThemeTextView;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Written in the style of AndroidAnnotations' generated classes: injects the views, listeners and
 * state that GeneralFragment's annotations name.
 */
public final class GeneralFragment_ extends GeneralFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current for the length of init_ and super.onCreate, so the
        // registration in init_ attaches to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only if the superclass returns no view. attachToRoot is false
        // because the fragment manager attaches the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings_general, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields are assigned here, after super.onViewCreated, so they are still unset during that
        // call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView has run, so an early lookup gives null rather than
        // throwing.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        keepWifi = (CheckBox) hasViews.findViewById(R.id.keep_wifi_checkbox);
        keepScreenOn = (CheckBox) hasViews.findViewById(R.id.wake_lock_checkbox);
        hapticFeedback = (CheckBox) hasViews.findViewById(R.id.haptic_checkbox);
        layoutsHistory = (CheckBox) hasViews.findViewById(R.id.history_checkbox);
        hideText = (CheckBox) hasViews.findViewById(R.id.hide_checkbox);
        programDetectionCheckBox = (CheckBox) hasViews.findViewById(R.id.program_detection_checkBox);
        hideTextLockIcon = (ImageView) hasViews.findViewById(R.id.hide_text_lock);
        detectionLock = (ImageView) hasViews.findViewById(R.id.detection_lock);
        osLock = (RadioGroup) hasViews.findViewById(R.id.os_lock);
        orientationLock = (RadioGroup) hasViews.findViewById(R.id.orientation_lock);
        programDetectionTV = (ThemeTextView) hasViews.findViewById(R.id.program_detection);
        programDetectionContainer = (RelativeLayout) hasViews.findViewById(R.id.program_detection_container);
        // Runs after all twelve fields are assigned, so initViews can read any of them.
        initViews();
    }
}
