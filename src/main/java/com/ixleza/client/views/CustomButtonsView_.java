/*
 * Subclass of CustomButtonsView that reads shadowPadding from resources in each constructor. Its
 * build factories create an instance and call onFinishInflate on it, so views made in code get the
 * same setup as inflated ones.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.ixleza.client.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomButtonsView_ extends CustomButtonsView {

	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public CustomButtonsView_(Context context) {
		super(context);
		init_();
	}

	public CustomButtonsView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public CustomButtonsView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public static CustomButtonsView build(Context context) {
		CustomButtonsView_ instance = new CustomButtonsView_(context);
		// No inflater calls onFinishInflate for an instance made in code, so build calls it.
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// The flag keeps the view-changed notification to a single run, even if onFinishInflate is
		// called again.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			onViewChangedNotifier_.notifyViewChanged(this::findViewById);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// This view's notifier is swapped in during setup and the previous one is restored
		// afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
			.replaceNotifier(onViewChangedNotifier_);
		Resources resources_ = getContext().getResources();
		// Runs after the superclass constructor, so shadowPadding is set before any button is
		// built.
		shadowPadding = resources_.getDimensionPixelSize(R.dimen.shadow_padding);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static CustomButtonsView build(Context context, AttributeSet attrs) {
		CustomButtonsView_ instance = new CustomButtonsView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static CustomButtonsView build(Context context, AttributeSet attrs,
			int defStyle) {
		CustomButtonsView_ instance = new CustomButtonsView_(context, attrs,
				defStyle);
		instance.onFinishInflate();
		return instance;
	}

}
