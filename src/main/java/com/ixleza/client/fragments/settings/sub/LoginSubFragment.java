package com.ixleza.client.fragments.settings.sub;

import android.view.View;

import com.ixleza.client.R;
import com.ixleza.client.SettingsActivity;
import com.ixleza.client.fragments.settings.AuthorizationFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * The sign-in screen's log-in page inside Settings. A successful log-in shows the profile page
 * instead of starting MainActivity.
 */
@EFragment(R.layout.fragment_signin_login)
public class LoginSubFragment extends com.ixleza.client.fragments.signin.LoginSubFragment {

    // FacebookButton reports to SigninActivity, so Facebook sign-in stays on the sign-in screen.
    @AfterViews
    protected void hideFacebook() {
        facebookButton.setVisibility(View.GONE);
    }

    @Click(R.id.sign_up)
    void signUp() {
        ((AuthorizationFragment) getParentFragment()).showSubFragment(AuthorizationFragment.TAG_SIGN_UP);
    }

    @Override
    protected void openMainScreen() {
        ((SettingsActivity) getActivity()).setCurrentTabTitle("Profile");
        ((AuthorizationFragment) getParentFragment()).showSubFragment(AuthorizationFragment.TAG_SIGN_OUT);
    }
}
