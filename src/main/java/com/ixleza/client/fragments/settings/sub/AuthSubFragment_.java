/*
 * Connects AuthSubFragment to fragment_settings_auth_choice and hooks up its two buttons.
 * button_log_in calls logIn and button_sign_up calls signUp, and each switches the page shown by
 * the parent AuthorizationFragment. onCreate registers the listener, onCreateView keeps the view,
 * and onViewCreated fires onViewChanged. No fields are bound and AuthSubFragment has no AfterViews
 * method, so onViewChanged only sets the two listeners.
 */
package com.ixleza.client.fragments.settings.sub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.ixleza.client.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Written in the style of AndroidAnnotations' generated classes: injects the views, listeners and
 * state that AuthSubFragment's annotations name.
 */
public final class AuthSubFragment_ extends AuthSubFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ runs, so the registration lands on it.
        // The old notifier is restored after super.onCreate.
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
        // The choice layout is inflated only when the superclass supplies no view. It is not
        // attached here, because the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings_auth_choice, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here, once the superclass's onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until a view is stored, which makes the null checks in onViewChanged skip a
        // listener.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            View view = hasViews.findViewById(R.id.button_log_in);
            // If the layout lacks button_log_in, the log-in action simply gets no handler.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // logIn casts getParentFragment to AuthorizationFragment, so this page
                        // must be hosted as a child of one.
                        AuthSubFragment_.this.logIn();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.button_sign_up);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // signUp asks the same parent to show the page under TAG_SIGN_UP.
                        AuthSubFragment_.this.signUp();
                    }
                });
            }
        }
    }
}
