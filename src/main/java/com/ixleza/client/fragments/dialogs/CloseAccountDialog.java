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
import com.ixleza.client.events.LogOutEvent;

import de.greenrobot.event.EventBus;

/**
 * Non-cancelable dialog whose OK button runs a listener supplied by the caller. The button does
 * not call dismiss itself.
 */
public class CloseAccountDialog extends DialogFragment {


    private ImageView mIcon;
    private TextView mTitle;
    private ImageView mClose;
    private Button mOKButton;
    private View.OnClickListener exitClickListener;

    public static CloseAccountDialog newInstance() {
        CloseAccountDialog f = new CloseAccountDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Any existing "close_account_dialog" is removed before the new one is shown under the same
     * tag, so at most one is added by this path.
     */
    public static void showInActivity(FragmentActivity fragmentActivity, View.OnClickListener listener) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        Fragment prev = fragmentActivity.getSupportFragmentManager().findFragmentByTag("close_account_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        CloseAccountDialog newFragment = CloseAccountDialog.newInstance();
        // The listener must be set before show commits. initViews reads it when the view is
        // created; it is not stored in the arguments, so a rebuilt dialog falls back to LogOutEvent.
        newFragment.setExitClickListener(listener);
        newFragment.show(ft, "close_account_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        // Back and outside touches no longer close the dialog. Only the OK listener's action can
        // end it.
        setCancelable(false);
    }

    public void setExitClickListener(View.OnClickListener listener) {
        exitClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.close_account_dialog, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        mOKButton = (Button) rootView.findViewById(R.id.ok);
        // A dialog rebuilt by the system (after a rotation, say) has lost the caller's listener;
        // its OK then logs out as that listener does, so the dialog can still be left.
        mOKButton.setOnClickListener(exitClickListener != null ? exitClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new LogOutEvent());
            }
        });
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
