/*
 * Shows one of several account screens inside the auth container: a sign-out screen when the
 * stored authorization token is non-null and non-empty, otherwise a choice, login or sign-up
 * screen. Once views are bound, initViews picks the starting tag, and showSubFragment can be
 * called again later to switch screens. Each screen is placed by replacing the container's content
 * in the child fragment manager, under its tag.
 */
package com.ixleza.client.fragments.settings;

import android.support.v4.app.Fragment;

import com.ixleza.client.R;
import com.ixleza.client.fragments.settings.sub.AuthSubFragment_;
import com.ixleza.client.fragments.settings.sub.LoginSubFragment_;
import com.ixleza.client.fragments.settings.sub.SignoutSubFragment_;
import com.ixleza.client.fragments.settings.sub.SignupSubFragment_;
import com.ixleza.client.server.Authorization;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_settings_auth)
public class AuthorizationFragment extends Fragment {

    /**
     * These tags decide which screen showSubFragment builds, and they also find a screen that was
     * already added.
     */
    public final static String TAG_AUTH="auth";
    public final static String TAG_LOGIN="login";
    public final static String TAG_SIGN_OUT="sign_out";
    public final static String TAG_SIGN_UP="sign_up";

    public AuthorizationFragment() {
    }

    @AfterViews
    protected void initViews() {

        if(Authorization.getInstance(getActivity().getApplicationContext()).getToken() != null && !Authorization.getInstance(getActivity().getApplicationContext()).getToken().equals(""))
        {
            showSubFragment(TAG_SIGN_OUT);
        }
        else
        {
            showSubFragment(TAG_AUTH);
        }
    }

    public void showSubFragment(String tag){

        android.support.v4.app.FragmentManager fragmentManager = getChildFragmentManager();

        Fragment subFragment = fragmentManager.findFragmentByTag(tag);

        // A screen found by tag is reused, and one is created only when none exists. When a token
        // is present, the sign-out screen is built whatever tag was asked for, so the tag and the
        // content shown can differ.
        if(subFragment==null){
            if(Authorization.getInstance(getActivity().getApplicationContext()).getToken() != null && !Authorization.getInstance(getActivity().getApplicationContext()).getToken().equals("")){
                subFragment = new SignoutSubFragment_();
            }
            else{
                if(TAG_SIGN_UP.equals(tag)){
                    subFragment = new SignupSubFragment_();
                }else if(TAG_LOGIN.equals(tag)){
                    subFragment = new LoginSubFragment_();
                }
                else{
                    // Any other tag, TAG_AUTH included, falls back to the auth choice screen.
                    subFragment = new AuthSubFragment_();
                }
            }
        }

        android.support.v4.app.FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        fragTransaction.replace(R.id.auth_container,subFragment,tag);
        fragTransaction.commit();
    }


}
