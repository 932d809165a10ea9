/*
 * Fills ProgramsDialog's view fields from its layout and then runs its initViews. onCreate makes
 * this class's notifier current while registering itself as its listener and during the
 * superclass's creation, then restores the previous notifier. onCreateView keeps the root view,
 * inflating dialog_programs only when the superclass supplies none. onViewCreated then fires the
 * notifier, whose callback looks each field up through findViewById on that kept root.
 */
package com.ixleza.client.views.dialogs;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixleza.client.R;
import com.ixleza.client.views.VerticalButton;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Written in the style of AndroidAnnotations' generated classes: injects the views, listeners and
 * state that ProgramsDialog's annotations name.
 */
public final class ProgramsDialog_ extends ProgramsDialog implements HasViews, OnViewChangedListener {

    /**
     * Each dialog instance has its own notifier, so the listener registered in init_ is notified
     * only for this dialog's view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The replaced notifier is kept so that it can be put back once this dialog's set-up ends,
        // whatever notifier was current before.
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
        // A null here, the superclass building no view, is the only case that inflates the layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_programs, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass so that onViewChanged sees the finished view; the view fields
        // stay null until this call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        // Lookups made before onCreateView, or when it produced no view, return null rather than
        // throwing.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rootView = hasViews.findViewById(R.id.custom_dialog);
        updateButton = (ImageButton) hasViews.findViewById(R.id.update_button);
        content = (RelativeLayout) hasViews.findViewById(R.id.dialog_content);
        // The same id as rootView, so both fields refer to the one view.
        customDialog = (CustomDialog) hasViews.findViewById(R.id.custom_dialog);
        pager = (ViewPager) hasViews.findViewById(R.id.pager);
        dialogTitle = (TextView) hasViews.findViewById(R.id.dialog_title);
        dialogSubtitle = (TextView) hasViews.findViewById(R.id.dialog_subtitle);
        shortList = (VerticalButton) hasViews.findViewById(R.id.short_list);
        programTypes = (VerticalButton) hasViews.findViewById(R.id.program_types);
        closeButton = (ImageView) hasViews.findViewById(R.id.close_button);
        tools = (ImageView) hasViews.findViewById(R.id.header_icon);
        // Runs only after every field above is assigned, so initViews can use all of them.
        initViews();
    }
}
