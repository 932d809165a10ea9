package com.ixleza.client.fragments.settings.sub;

import android.support.v4.app.Fragment;

import com.ixleza.client.R;
import com.ixleza.client.fragments.settings.AuthorizationFragment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * Settings page shown when not signed in: the choice between logging in and signing up.
 */
@EFragment(R.layout.fragment_settings_auth_choice)
public class AuthSubFragment extends Fragment {

    @Click(R.id.button_log_in)
    void logIn() {
        ((AuthorizationFragment) getParentFragment()).showSubFragment(AuthorizationFragment.TAG_LOGIN);
    }

    @Click(R.id.button_sign_up)
    void signUp() {
        ((AuthorizationFragment) getParentFragment()).showSubFragment(AuthorizationFragment.TAG_SIGN_UP);
    }
}
