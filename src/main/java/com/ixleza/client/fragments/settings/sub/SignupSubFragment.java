package com.ixleza.client.fragments.settings.sub;

import android.view.View;

import com.ixleza.client.R;
import com.ixleza.client.fragments.settings.AuthorizationFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * The sign-in screen's sign-up page inside Settings. After signing up it is replaced by the
 * log-in page, which the success dialog's OK then fills and submits.
 */
@EFragment(R.layout.fragment_signin_signup)
public class SignupSubFragment extends com.ixleza.client.fragments.signin.SignupSubFragment {

    // Kept because this page is detached from it once the log-in page replaces it.
    private AuthorizationFragment authorizationFragment;

    // FacebookButton reports to SigninActivity, so Facebook sign-up stays on the sign-in screen.
    @AfterViews
    protected void hideFacebook() {
        facebookButton.setVisibility(View.GONE);
    }

    @Override
    protected void showLoginPage() {
        authorizationFragment = (AuthorizationFragment) getParentFragment();
        authorizationFragment.showSubFragment(AuthorizationFragment.TAG_LOGIN);
    }

    @Override
    protected LoginSubFragment getLoginPage() {
        return (LoginSubFragment) authorizationFragment.getChildFragmentManager().findFragmentByTag(AuthorizationFragment.TAG_LOGIN);
    }
}
