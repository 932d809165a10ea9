/*
 * Shows an about dialog without a title, with close, thanks and support buttons. Close dismisses
 * the dialog; the other two buttons run thankListener and supportListener, which the caller
 * assigns before the view is built. Showing goes through one tag, so a copy already on screen is
 * removed in the same transaction.
 */
package com.ixleza.client.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixleza.client.R;

/**
 * About the app, with a thanks and a support button whose actions the caller sets before showing.
 */
public class AboutDialogFragment extends DialogFragment {
    /**
     * The single tag both for finding an earlier copy and for showing this one.
     */
    String tag = "about_dialog";
    public View.OnClickListener thankListener;
    public View.OnClickListener supportListener;

    /**
     * Shows the dialog in the given activity, replacing any previously shown instance.
     */
    public void showInActivity(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Removing and showing in one transaction keeps at most one copy under the tag.
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        // With the transaction on the back stack, Back dismisses the dialog.
        ft.addToBackStack(null);
        // show commits the transaction built above, including the removal.
        show(ft, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that it applies before the dialog is built; getTheme keeps the
        // current theme and only removes the title.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_about, container, false);
        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The listeners are read when the view is built, so they must be assigned before that; a
        // null listener leaves the button with no action.
        view.findViewById(R.id.thank_button).setOnClickListener(thankListener);
        view.findViewById(R.id.support_button).setOnClickListener(supportListener);
        return view;
    }
}
