/*
 * Donate page 0 shows a thank-you note, and its button sends the user to the premium subscription
 * dialog. It reuses the shared donate page layout and only sets that layout's text and button.
 */
package com.ixleza.client.fragments.donate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

/**
 * Donate page 0: thanks, and the way to support the app, which is the premium subscription.
 */
public class ThankYouFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_donate_page, container, false);
        ((TextView) view.findViewById(R.id.donate_text)).setText("Thank you for using Workplace Remote! A premium account supports its development.");
        Button button = (Button) view.findViewById(R.id.donate_button);
        button.setText("Go premium");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown in the host activity; the click can happen only while the view is
                // attached.
                SubscriptionDialog.showInActivity(getActivity());
            }
        });
        return view;
    }
}
