/*
 * A themed button that, when tapped, opens a Facebook session for reading and reports its state
 * changes to the hosting sign-in activity's statusCallback. Every constructor runs init, so the
 * click listener is set however the view is built, and the permission list is read only at tap
 * time.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.Session;
import com.ixleza.client.SigninActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in page button that opens the Facebook session for read with the permissions given to
 * setReadPermissions. The session reports to the hosting SigninActivity's statusCallback.
 */
public class FacebookButton extends SettingsThemeButton {

    /**
     * Starts empty, so a tap before setReadPermissions asks for no read permissions.
     * setReadPermissions replaces this reference with the caller's list.
     */
    private List<String> readPermissions = new ArrayList<String>();

    public FacebookButton(Context context) {
        super(context);
        init();
    }

    public FacebookButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FacebookButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the button to sit in a SigninActivity; in any other context
                // the tap throws ClassCastException.
                SigninActivity activity = (SigninActivity) getContext();
                Session.openActiveSession(activity, true, readPermissions, activity.statusCallback);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }
}
