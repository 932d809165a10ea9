/*
 * Subclass that reads shadowPadding from the shadow_small_padding dimension during construction,
 * after KeyboardView's own init. It fires a one-time view-changed notification on the first
 * onFinishInflate. The build factories construct an instance and call onFinishInflate themselves,
 * for instances made in code rather than inflated.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.ixleza.client.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyboardView_
        extends KeyboardView {

    /**
     * Keeps the notification to one run even if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KeyboardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public KeyboardView_(Context context) {
        super(context);
        init_();
    }

    public KeyboardView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate by hand because no inflater does it for an instance built in code.
     */
    public static KeyboardView build(Context context, AttributeSet attrs) {
        KeyboardView_ instance = new KeyboardView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static KeyboardView build(Context context) {
        KeyboardView_ instance = new KeyboardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static KeyboardView build(Context context, AttributeSet attrs, int defStyle) {
        KeyboardView_ instance = new KeyboardView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            this.onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier while resources are read, then restores whatever notifier
        // was active before.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        Resources resources_ = this.getContext().getResources();
        this.shadowPadding = resources_.getDimensionPixelSize(R.dimen.shadow_small_padding);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

}
