/*
 * Binds MainFragment to fragment_main and keeps its isEditMode flag across recreation. Before the
 * superclass's onCreate, init_ loads the slide-down and slide-up animations, registers this
 * fragment with its own notifier and restores the flag. onCreateView uses the superclass's view or
 * inflates the layout. onViewCreated then fills the dialog and content frames, side list and its
 * container, the no-connection and menu buttons, the tab host and the menu list, and calls
 * initViews.
 */
package com.ixleza.client.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import com.ixleza.client.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Written in the style of AndroidAnnotations' generated classes: injects the views, listeners and
 * state that MainFragment's annotations name.
 */
public final class MainFragment_ extends MainFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current only for init_ and super.onCreate, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Loaded in onCreate, before any view exists, so the animations are ready when initViews
        // runs.
        slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown);
        slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slideup);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the layout only when the superclass returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is its own view source; its findViewById searches contentView_ and returns
        // null before onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Written after the superclass's state; restoreSavedInstanceState_ reads it back under the
        // same key.
        bundle_.putBoolean("isEditMode", isEditMode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A null bundle means a first creation, which leaves isEditMode as initialized. A
            // missing key reads as false.
            return;
        }
        isEditMode = savedInstanceState.getBoolean("isEditMode");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dialogContainer = (FrameLayout) hasViews.findViewById(R.id.dialog_container);
        contentLayout = (FrameLayout) hasViews.findViewById(R.id.content);
        mSideList = (RelativeLayout) hasViews.findViewById(R.id.sidelist);
        noConnect = (ImageButton) hasViews.findViewById(R.id.no_connect);
        sideListContainer = (RelativeLayout) hasViews.findViewById(R.id.sidelist_container);
        mTabHost = (TabHost) hasViews.findViewById(android.R.id.tabhost);
        menuHandler = (ImageButton) hasViews.findViewById(R.id.menu_handler);
        menu = (ListView) hasViews.findViewById(R.id.menu);
        // Runs last so initViews sees every field above.
        initViews();
    }
}
