/*
 * Connects the sign-in LoginSubFragment to fragment_signin_login. onViewChanged assigns the root
 * view, the email and password fields, the log-in button, the terms, forgot-password and sign-up
 * texts and the Facebook button, then calls initViews. No click listener is set here. onCreate
 * registers on this fragment's own notifier, and onViewCreated fires it once the view exists.
 */
package com.ixleza.client.fragments.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.ixleza.client.R;
import com.ixleza.client.views.FacebookButton;
import com.ixleza.client.views.SettingsThemeButton;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Written in the style of AndroidAnnotations' generated classes: injects the views, listeners and
 * state that LoginSubFragment's annotations name.
 */
public final class LoginSubFragment_ extends LoginSubFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs while this fragment's notifier is the current one, so the registration
        // attaches to it. The previous notifier is put back afterwards.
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
            // The layout is inflated only when the superclass returns no view. attachToRoot is
            // false because the fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_signin_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires after super.onViewCreated, so the fields are filled only from here
        // on.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView has stored a view.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rootView = hasViews.findViewById(R.id.roor_view);
        editEmail = (EditText) hasViews.findViewById(R.id.edit_email);
        editPassword = (EditText) hasViews.findViewById(R.id.edit_password);
        loginButton = (SettingsThemeButton) hasViews.findViewById(R.id.button_log_in);
        termsText = (TextView) hasViews.findViewById(R.id.terms);
        forgotPasswordText = (TextView) hasViews.findViewById(R.id.forgot_password);
        signUpText = (TextView) hasViews.findViewById(R.id.sign_up);
        facebookButton = (FacebookButton) hasViews.findViewById(R.id.button_facebook);
        // initViews runs after all eight fields are assigned, so it can use any of them.
        initViews();
    }
}
