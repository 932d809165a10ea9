/*
 * Extends NumBlockView so that construction also sets shadowPadding from a dimension resource, and
 * the first onFinishInflate sends one view-changed notification that uses findViewById for
 * lookups. The build factories pair each constructor with an immediate onFinishInflate call, for
 * views made in code rather than inflated from a layout.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ixleza.client.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NumBlockView_
    extends NumBlockView
{

    /**
     * Set by the first onFinishInflate, so later calls skip the notification but still reach the
     * superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NumBlockView_(Context context) {
        super(context);
        init_();
    }

    public NumBlockView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NumBlockView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate directly because no layout inflater will call it for a view created
     * here.
     */
    public static NumBlockView build(Context context) {
        NumBlockView_ instance = new NumBlockView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is installed only while the field is set, and then the previous
        // notifier is restored, so the swap does not outlast this constructor.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        shadowPadding = getContext().getResources().getDimensionPixelSize(R.dimen.shadow_padding);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static NumBlockView build(Context context, AttributeSet attrs) {
        NumBlockView_ instance = new NumBlockView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NumBlockView build(Context context, AttributeSet attrs, int defStyle) {
        NumBlockView_ instance = new NumBlockView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
