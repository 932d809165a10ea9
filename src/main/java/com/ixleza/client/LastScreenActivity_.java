/*
 * Binds LastScreenActivity to activity_last_screen. onCreate registers this instance with its own
 * view notifier, lets the superclass run, and then sets the content view. That fires
 * onViewChanged, which fills the countdown display and the five numbered text views. No click
 * listeners are wired and no initializer is called after binding. intent(context) returns a
 * builder that starts this subclass, with or without a result depending on the caller's Context.
 */
package com.ixleza.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Written in the style of AndroidAnnotations' generated classes: injects the views, listeners and
 * state that LastScreenActivity's annotations name.
 */
public final class LastScreenActivity_ extends LastScreenActivity implements OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier only around init_ and super.onCreate, so the listener
        // registered there is attached to it and not to another screen's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate, so the text view fields are still null while the
        // superclass's onCreate runs.
        setContentView(R.layout.activity_last_screen);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Lookups go through the activity's own findViewById, so onViewChanged sees the layout
        // just set.
        onViewChangedNotifier_.notifyViewChanged(new HasViews() {
            @Override
            public View findViewById(int id) {
                return LastScreenActivity_.this.findViewById(id);
            }
        });
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        countdownDisplay = (TextView) hasViews.findViewById(R.id.time_display);
        textView1 = (TextView) hasViews.findViewById(R.id.textView1);
        textView2 = (TextView) hasViews.findViewById(R.id.textView2);
        textView3 = (TextView) hasViews.findViewById(R.id.textView3);
        textView4 = (TextView) hasViews.findViewById(R.id.textView4);
        textView5 = (TextView) hasViews.findViewById(R.id.textView5);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, LastScreenActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // From a non-Activity Context the request code is ignored and no result comes back.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }
}
