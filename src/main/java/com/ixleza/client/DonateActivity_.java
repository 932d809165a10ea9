/*
 * Binds DonateActivity to activity_donate. onCreate registers this instance with its own view
 * notifier, copies the "tab" extra into selectedTab, lets the superclass run, and then sets the
 * content view. Setting the content view notifies onViewChanged, which looks up the tab host,
 * pager, scroll view and close button, wires the close button to closeDonate, and only then calls
 * initViews. Those fields are therefore null during super.onCreate. intent(context) returns a
 * builder that starts this subclass.
 */
package com.ixleza.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TabHost;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Written in the style of AndroidAnnotations' generated classes: injects the views, listeners and
 * state that DonateActivity's annotations name.
 */
public final class DonateActivity_ extends DonateActivity implements OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so the registration in init_ attaches to
        // it. The previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so selectedTab already holds the extra when the superclass's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_donate);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(new HasViews() {
            @Override
            public View findViewById(int id) {
                return DonateActivity_.this.findViewById(id);
            }
        });
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or with no "tab" key, selectedTab keeps its current value.
        if (extras_ != null && extras_.containsKey("tab")) {
            selectedTab = (String) extras_.get("tab");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so that a replacement intent also updates selectedTab.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTabHost_donate = (TabHost) hasViews.findViewById(android.R.id.tabhost);
        mViewPager_donate = (ViewPager) hasViews.findViewById(R.id.pager_donate);
        scrollview_donate = (HorizontalScrollView) hasViews.findViewById(R.id.scrollview_donate);
        closeButton_donate = (ImageButton) hasViews.findViewById(R.id.donate_close_button);
        {
            View view = hasViews.findViewById(R.id.donate_close_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DonateActivity_.this.closeDonate();
                    }
                });
            }
        }
        // Runs after every field above is assigned, so initViews can use them.
        initViews();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, DonateActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result. From any other Context the request code is
            // dropped and the activity is started plainly.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }
}
