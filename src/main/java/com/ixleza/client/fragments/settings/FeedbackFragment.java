/*
 * Builds a feedback form and hands the result to an email app through a send chooser. onCreateView
 * inflates the layout, then findViews binds the widgets before initViews uses them. initViews
 * starts a background lookup of the user, wires three type buttons that behave as a single choice,
 * and sets the send handler. On send, the subject line gets the chosen type and the user's email,
 * and the HTML body from getEmailText carries the subject, Android release, app version and
 * message.
 */
package com.ixleza.client.fragments.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixleza.client.R;
import com.ixleza.client.models.User;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.SettingsThemeButton;
import com.ixleza.client.views.ThemeButton;
import com.ixleza.client.views.ThemeEditText;

public class FeedbackFragment extends Fragment {
    protected ThemeButton btnComment;
    protected ThemeButton btnBug;
    protected ThemeButton btnSuggestion;

    protected ThemeEditText etSubject;
    protected ThemeEditText etText;

    protected SettingsThemeButton btnSendFeedback;

    /**
     * Always points at the one type button currently in the selected state; each type click
     * deselects it before replacing it.
     */
    private ThemeButton selectedButton;
    private View rootView;
    private final String EMAIL_ADDRESS = "feedback@support.example";
    private String mUserEmail;
    private volatile User mUser;
    private View emptyView;
    private Drawable buttonsBackground;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        // findViews must run first, because initViews reads the button and text fields it assigns.
        findViews();
        initViews();
        return rootView;
    }

    private void findViews() {
        btnComment = (ThemeButton) rootView.findViewById(R.id.btnComment_FF);
        btnBug = (ThemeButton) rootView.findViewById(R.id.btnBug_FF);
        btnSuggestion = (ThemeButton) rootView.findViewById(R.id.btnSuggestion_FF);
        etSubject = (ThemeEditText) rootView.findViewById(R.id.et_subject_FF);
        etText = (ThemeEditText) rootView.findViewById(R.id.et_text_FF);
        btnSendFeedback = (SettingsThemeButton) rootView.findViewById(R.id.btnSendFeedback_FF);
    }

    protected void initViews() {
        // Runs off the UI thread; mUser is assigned only when this thread completes, and stays
        // null if the lookup finds no user.
        final Context appContext = getActivity().getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mUser = Authorization.getInstance(appContext).getUserInfo(false);
            }
        });
        thread.start();
        // Tapping the background takes focus from the text fields and closes the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.requestFocus();
                hideKeyboard(v); //hide keyboard when clicked outside the edittext field
            }
        });

        // Comment is the type preselected each time the view is built.
        selectedButton = btnComment;
        selectedButton.setSelected(true);
        // The color state list is resolved from the current theme, and the same list is applied to
        // all three type buttons.
        int colorStateResId = ThemeUtils.resolveAttr(R.attr.feedBackButtonText, getActivity());
        ColorStateList colorStateList = getResources().getColorStateList(colorStateResId);

        btnComment.setOnClickListener(buttonsOnClickListener);
        btnBug.setOnClickListener(buttonsOnClickListener);
        btnSuggestion.setOnClickListener(buttonsOnClickListener);
        btnComment.setTextColor(colorStateList);
        btnBug.setTextColor(colorStateList);
        btnSuggestion.setTextColor(colorStateList);
        btnSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No token, or an empty one, means no signed-in account, so the placeholder text
                // is sent instead of an address.
                if (Authorization.getInstance(getActivity().getApplicationContext()).getToken() == null || Authorization.getInstance(getActivity().getApplicationContext()).getToken().equals("")) {
                    mUserEmail = "(User has no account)";
                } else {
                    // Until the lookup has a user, the one saved at sign-in gives the address.
                    User user = mUser != null ? mUser : User.getUserFromPref(getActivity());
                    mUserEmail = user != null ? user.getEmail() : "(User has no account)";
                }
                // The subject field goes into the body, while the mail subject line carries the
                // type and email, so both reach the recipient.
                String emailText = getEmailText(etSubject.getText().toString(),
                        Build.VERSION.RELEASE, getAppVersion(getActivity()),
                        etText.getText().toString());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL_ADDRESS});
                intent.putExtra(Intent.EXTRA_SUBJECT, "High priority! Type: " + selectedButton.getText() + "! E-mail: " + mUserEmail);
                // Html.fromHtml turns the markup into styled text that mail apps can display.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailText));
                try {
                    // The chooser lets the user pick a mail app; with no app able to handle the
                    // intent, a toast is shown instead.
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Assigned when the fragment object is constructed, so it already exists when initViews
     * attaches it.
     */
    View.OnClickListener buttonsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            selectedButton.setSelected(false);
            selectedButton = (ThemeButton) v;
            selectedButton.setSelected(true);
            rootView.requestFocus();
            hideKeyboard(v);
        }
    };

    private String getAppVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns an empty string when the package lookup fails, so the body still gets built.
        return pInfo != null ? pInfo.versionName : "";
    }

    private String getEmailText(String emailSubject, String deviceVersion, String appVersion, String emailText) {
        return
                "<b>" + "Subject:" + "</b>" + " " + emailSubject + "<br/>" +
                        "<b>" + "Android Version:" + "</b>" + " " + deviceVersion + "<br/>" +
                        "<b>" + "App Version:" + "</b>" + " " + appVersion + "<br/>" +
                        "<b>" + "Message:" + "</b>" + "<br/> " + emailText.replace("\n", "<br/>");

    }

    public void hideKeyboard(View view) {
        // Uses the window token of the given view; callers pass the view that was tapped.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
