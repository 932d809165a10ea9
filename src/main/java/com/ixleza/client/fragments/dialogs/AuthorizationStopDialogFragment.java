/*
 * Shows a title-less modal dialog with an info icon, the connection-error title and two controls,
 * a close icon and an OK button, that both just dismiss it. showInActivity builds it through
 * newInstance and shows it in a new back-stack transaction. onCreateView inflates the layout,
 * initViews binds the views, and configureHeader then fills in the header.
 */
package com.ixleza.client.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleza.client.R;

public class AuthorizationStopDialogFragment extends DialogFragment {


    private ImageView mIcon;
    private TextView mTitle;
    private ImageView mClose;
    private Button mOKButton;

    public static AuthorizationStopDialogFragment newInstance() {
        AuthorizationStopDialogFragment f = new AuthorizationStopDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Removes any fragment found under the tag subscription_dialog in the same transaction. The
     * transaction goes on the back stack so Back pops the dialog, and the new instance is shown
     * under the tag authorization_stop_dialog.
     */
    public static void showInActivity(FragmentActivity fragmentActivity) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        Fragment prev = fragmentActivity.getSupportFragmentManager().findFragmentByTag("subscription_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        AuthorizationStopDialogFragment newFragment = AuthorizationStopDialogFragment.newInstance();
        newFragment.show(ft, "authorization_stop_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the system title bar, since the layout carries its own header, and
        // the current theme is kept.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's own layout attributes are not applied against
        // container.
        View rootView = inflater.inflate(R.layout.dialog_authorization_stop, null);
        initViews(rootView);
        return rootView;
    }

    /**
     * Must run after inflation, because configureHeader relies on the fields assigned here.
     */
    private void initViews(View rootView) {
        mIcon = (ImageView) rootView.findViewById(R.id.header_icon);
        mTitle = (TextView) rootView.findViewById(R.id.dialog_title);
        mClose = (ImageView) rootView.findViewById(R.id.close_button);
        mOKButton = (Button) rootView.findViewById(R.id.ok);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        configureHeader();
    }

    private void configureHeader() {
        mIcon.setImageResource(R.drawable.w_info);
        mTitle.setText(R.string.connection_error);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
