/*
 * Binds HeaderFragment to fragment_header. onCreate registers this fragment with its own notifier
 * around the superclass's onCreate, and onCreateView supplies the superclass's view or the
 * inflated layout. onViewCreated fills the title, subtitle, icon, button, tab container, left and
 * right buttons and title container, then calls initViews. No state is saved or restored here.
 */
package com.ixleza.client.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixleza.client.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Written in the style of AndroidAnnotations' generated classes: injects the views, listeners and
 * state that HeaderFragment's annotations name.
 */
public final class HeaderFragment_ extends HeaderFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this instance's notifier
        // is made current first and the previous one restored after.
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the superclass builds no view itself.
            contentView_ = inflater.inflate(R.layout.fragment_header, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lookups run against contentView_ through findViewById below, so they see only this
        // fragment's views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored a view.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitleView = (TextView) hasViews.findViewById(R.id.header_title);
        mImageButton = (ImageButton) hasViews.findViewById(R.id.header_button);
        mSubtitleView = (TextView) hasViews.findViewById(R.id.header_subtitle);
        mIconView = (ImageButton) hasViews.findViewById(R.id.header_icon);
        mTabsContainer = hasViews.findViewById(R.id.header_tabs_container);
        rightBtn = (ImageView) hasViews.findViewById(R.id.righBtn);
        leftBtn = (ImageView) hasViews.findViewById(R.id.leftBtn);
        mTitleContainer = (LinearLayout) hasViews.findViewById(R.id.header_title_container);
        // Called after all eight fields are set, so initViews can rely on them. Any id missing
        // from the layout leaves its field null.
        initViews();
    }
}
