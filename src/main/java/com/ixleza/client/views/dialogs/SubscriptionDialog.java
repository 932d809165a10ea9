/*
 * Shows a dialog that offers a premium subscription and starts a purchase through Billing when the
 * user picks a plan. The static helpers build the fragment, optionally with an argument Bundle.
 * They replace any earlier copy under the same tag and show it on the back stack. onCreateView
 * inflates the layout and initViews binds the views, sets the header through configureHeader, then
 * reads the "sub", "monthly" and "annual" flags to choose between a single-plan offer and the
 * two-plan layout built by setupNoArguments. Each purchase callback marks the current user's
 * subscription type as "premium".
 */
package com.ixleza.client.views.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.billing.Billing;
import com.ixleza.client.server.Authorization;

public class SubscriptionDialog extends DialogFragment {

    /**
     * View references bound in initViews; they stay null until onCreateView has run.
     */
    public ImageView mIcon;
    public TextView mTitle;
    public ImageView mClose;
    public Button mSubscribeButton;
    public Button mLaterButton;

    public EditText mText;

    /**
     * The empty Bundle makes "sub" read as false, so this instance always takes the two-plan path
     * in initViews.
     */
    public static SubscriptionDialog newInstance() {
        SubscriptionDialog f = new SubscriptionDialog();
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    /**
     * initViews reads the boolean keys "sub", "monthly" and "annual" from these arguments; a null
     * Bundle also leads to the two-plan layout.
     */
    public static SubscriptionDialog newInstance(Bundle args) {
        SubscriptionDialog f = new SubscriptionDialog();
        f.setArguments(args);

        return f;
    }

    /**
     * Uses the tag "subscription_dialog_sub", while the no-argument overload uses
     * "subscription_dialog", so each overload removes only an earlier dialog shown under its own
     * tag.
     */
    public static void showInActivity(FragmentActivity fragmentActivity, Bundle args) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();

        Fragment prev = fragmentActivity.getSupportFragmentManager().findFragmentByTag("subscription_dialog_sub");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets the back button pop the dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        SubscriptionDialog dialogFragment = newInstance(args);
        dialogFragment.show(ft, "subscription_dialog_sub");
    }

    public static void showInActivity(FragmentActivity fragmentActivity) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();

        Fragment prev = fragmentActivity.getSupportFragmentManager().findFragmentByTag("subscription_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        SubscriptionDialog dialogFragment = newInstance();
        dialogFragment.show(ft, "subscription_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment's current theme and only removes the window title.
        int style = STYLE_NO_TITLE, theme = getTheme();
        setStyle(style, theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout parameters are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.dialog_subscription, null);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        Bundle args = getArguments();

        mIcon = (ImageView) rootView.findViewById(R.id.header_icon);
        mTitle = (TextView) rootView.findViewById(R.id.dialog_title);
        mClose = (ImageView) rootView.findViewById(R.id.close_button);
        mText = (EditText) rootView.findViewById(R.id.et_text_DS);
        mSubscribeButton = (Button) rootView.findViewById(R.id.btnSubscribe_DS);
        mLaterButton = (Button) rootView.findViewById(R.id.btnLater_DS);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        // Limits the text to five lines on a short landscape screen, for example 1280x690 pixels,
        // where width exceeds height and 690 is below 700.
        if (width > height && height < 700) {
            mText.setMaxLines(5);
        }

        // Runs before the argument check, so the default title set here is overwritten in the
        // monthly and annual branches.
        configureHeader();

        Log.e("args", String.valueOf(args));
        if (args != null) {
            boolean sub = args.getBoolean("sub", false);
            boolean annual = args.getBoolean("annual");
            boolean monthly = args.getBoolean("monthly");
            Log.e("sub", String.valueOf(sub));
            // If "monthly" and "annual" are both true, monthly wins. If "sub" is true with neither
            // flag set, the header title stays and this method attaches no listener to the
            // subscribe button.
            if (sub) {
                if (monthly) {
                    mTitle.setText("Get Monthly Premium subscription");
                    mText.setText(R.string.subscription_monthly);
                    mSubscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closes the dialog first, then starts the purchase of the monthly
                            // product; the runnable given to startPurchase sets the user's
                            // subscription type to "premium".
                            dismiss();
                            Billing.getInstance().startPurchase(getActivity(), "premium_account_monthly_02", new Runnable() {
                                @Override
                                public void run() {
                                    Authorization.getInstance(getActivity().getApplicationContext()).getCurrentUser().setSubscriptionType("premium");
                                }
                            });
                        }
                    });
                } else if (annual) {
                    mTitle.setText("Get Annual Premium subscription");
                    mText.setText(R.string.subscription_annual);
                    mSubscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                            Billing.getInstance().startPurchase(getActivity(), "premium_account_annual_15", new Runnable() {
                                @Override
                                public void run() {
                                    Authorization.getInstance(getActivity().getApplicationContext()).getCurrentUser().setSubscriptionType("premium");
                                }
                            });
                        }
                    });
                }

                mLaterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            } else {
                setupNoArguments();
            }
        } else {
            setupNoArguments();
        }
    }

    /**
     * Relabels both buttons as plan choices, so the "later" button buys the annual plan here.
     * Neither listener dismisses the dialog, so it stays open while the purchase starts.
     */
    public void setupNoArguments() {
        mTitle.setText("Get Premium subscription");

        mSubscribeButton.setText("Monthly plan");
        mSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Billing.getInstance().startPurchase(getActivity(), "premium_account_monthly_02", new Runnable() {
                    @Override
                    public void run() {
                        Authorization.getInstance(getActivity().getApplicationContext()).getCurrentUser().setSubscriptionType("premium");
                    }
                });
            }
        });

        mLaterButton.setText("Annual plan");
        mLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Billing.getInstance().startPurchase(getActivity(), "premium_account_annual_15", new Runnable() {
                    @Override
                    public void run() {
                        Authorization.getInstance(getActivity().getApplicationContext()).getCurrentUser().setSubscriptionType("premium");
                    }
                });
            }
        });
    }

    /**
     * The header sets the icon and default title, and makes the close image dismiss the dialog.
     */
    public void configureHeader() {
        mIcon.setImageResource(R.drawable.w_subscription_premium);
        mTitle.setText(R.string.subscription);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the keyboard before the fragment's own dismiss handling runs.
        hideSoftKeyboard();
        super.onDismiss(dialog);
    }

    private void hideSoftKeyboard() {
        // getActivity() is null once the fragment is detached, and without a focused view there is
        // no window token to pass.
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
