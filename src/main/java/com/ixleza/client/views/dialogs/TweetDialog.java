/*
 * Shows a titleless dialog fragment with a text field, a tweet button, a later button and a close
 * icon. showInActivity swaps out any dialog already under the "tweet_dialog" tag and shows a fresh
 * instance. onCreate sets the style before the dialog exists, and onCreateView inflates the layout
 * and wires the buttons through initViews and configureHeader. Dismissal, whether from the later
 * button or the close icon, passes through onDismiss, which hides the soft keyboard.
 */
package com.ixleza.client.views.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.R;
import com.ixleza.client.utils.PreferencesUtils;

public class TweetDialog extends DialogFragment {

    /**
     * Static, so all instances share it; each onCreate overwrites it with the instance for the
     * current activity.
     */
    private static PreferencesUtils mSharedPreferences;
    private ImageView mIcon, mClose;
    private TextView mTitle;
    private Button mTweetButton, mLaterButton;
    private EditText mText;
    ProgressDialog pDialog;

    /**
     * Attaches an empty arguments bundle to the new fragment.
     */
    public static TweetDialog newInstance() {
        TweetDialog f = new TweetDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Removing the old tagged fragment in the same transaction keeps this path from stacking two
     * copies, and addToBackStack lets Back pop the transaction, which removes the dialog.
     */
    public static void showInActivity(FragmentActivity fragmentActivity) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = fragmentActivity.getSupportFragmentManager()
                .findFragmentByTag("tweet_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        newInstance().show(ft, "tweet_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferencesUtils.getInstance(getActivity());
        // setStyle only takes effect before the dialog is built, which happens after onCreate, so
        // it belongs here; passing getTheme keeps the current theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout parameters on the layout's root element are not applied.
        View rootView = inflater.inflate(R.layout.tweet_dialog, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        mIcon = (ImageView) rootView.findViewById(R.id.header_icon);
        mTitle = (TextView) rootView.findViewById(R.id.dialog_title);
        mClose = (ImageView) rootView.findViewById(R.id.close_button);
        mText = (EditText) rootView.findViewById(R.id.et_text_DS);
        mTweetButton = (Button) rootView.findViewById(R.id.btnSubscribe_DS);
        mLaterButton = (Button) rootView.findViewById(R.id.btnLater_DS);

        mTweetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = mText.getText().toString();
                // Trimming makes whitespace-only input such as "   " count as empty, giving length
                // 0 and the toast.
                if (status.trim().length() <= 0) {
                    Toast.makeText(KeyboardExtenderApplication.getAppContext(), "Please enter status message", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        configureHeader();
    }

    private void configureHeader() {
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is hidden before super.onDismiss, while the host activity can still be
        // reached.
        hideSoftKeyboard();
        super.onDismiss(dialog);
    }

    private void hideSoftKeyboard() {
        // getActivity is null once detached, and getCurrentFocus is null when no view holds focus;
        // either case skips hiding.
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // A flags value of 0 requests no special hide conditions.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
