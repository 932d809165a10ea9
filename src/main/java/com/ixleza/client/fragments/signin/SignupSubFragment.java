/*
 * Drives the sign-up form: it checks the email, the password and the terms checkbox on the UI
 * thread, then registers the account on a worker thread and posts the outcome back through
 * handler. A 200 reply shows a success dialog with the server's message and switches to the log-in
 * tab; pressing OK in that dialog passes the same email and password to the log-in page, which
 * signs in with them. Other readable replies show the server's title and message, while null
 * responses or unreadable bodies show a generic error. The visible Facebook button only forwards
 * to a hidden FacebookButton once the terms box is ticked.
 */
package com.ixleza.client.fragments.signin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.SigninActivity;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.DisplayUtils;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.views.FacebookButton;
import com.ixleza.client.views.SettingsThemeButton;

import java.io.IOException;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_signin_signup)
public class SignupSubFragment extends BasicAuthFragment {

    @ViewById(R.id.terms_checkbox)
    protected CheckBox termsCheckbox;
    @ViewById(R.id.edit_email)
    protected EditText editEmail;
    @ViewById(R.id.edit_password)
    protected EditText editPassword;
    @ViewById(R.id.button_sign_up)
    protected SettingsThemeButton signUpButton;
    @ViewById(R.id.terms)
    protected TextView termsText;
    /**
     * The visible Facebook button is a themed button; facebookButtonHidden below receives the
     * forwarded taps and the permission list.
     */
    @ViewById(R.id.button_facebook)
    protected SettingsThemeButton facebookButton;
    @ViewById(R.id.button_facebook_hidden)
    protected FacebookButton facebookButtonHidden;
    @ViewById(R.id.roor_view)
    protected View rootView;
    /**
     * Built when the fragment is constructed and given no Looper, so posted work runs on the
     * looper of the thread that created the fragment.
     */
    Handler handler = new Handler();

    @AfterViews
    protected void initViews(){
        termsCheckbox.setTextColor(getResources().getColor(R.color.theme_light_main_text_color));
        signUpButton.setTextColor(getResources().getColorStateList(R.color.theme_dark_main_text_color));
        signUpButton.setBackgroundResource(R.drawable.selector_button_bg_settings_light);

        // Same icon sizing as on the log-in page: a 3 dp offset and a 35 dp square, turned into
        // pixel bounds.
        int offset = DisplayUtils.convertDpToPixel(3f, getActivity());
        int butWidth = DisplayUtils.convertDpToPixel(35f, getActivity());
        Drawable img = getResources().getDrawable(R.drawable.w_box_facebook);
        img.setBounds( offset , 0, butWidth+offset, butWidth );
        facebookButton.setCompoundDrawables( img, null, null, null);
        facebookButton.setBackgroundResource(R.drawable.selector_button_bg_settings_light);

        facebookButtonHidden.setReadPermissions(Arrays.asList("public_profile", "email"));

        // Without the terms box ticked, the tap shows the terms error and goes no further; with it
        // ticked, the tap is passed to the hidden button's own click listener.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!termsCheckbox.isChecked()) {
                    String errorTitle = getActivity().getResources().getString(R.string.sign_up_error_title);
                    showError( errorTitle,
                            getActivity().getResources().getString(R.string.signup_error_terms_of_use));
                } else {
                    facebookButtonHidden.callOnClick();
                }
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPassword.clearFocus();
                editEmail.clearFocus();
                rootView.requestFocus();
                hideKeyboard(v);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears before the checks and is cancelled in the isError branch when
                // one of them fails.
                final ProgressDialog pd = new ProgressDialog(getActivity());
                pd.setMessage("Signing in");
                pd.show();
                Boolean isError = false;
                final String email = editEmail.getText().toString().trim();
                final String errorTitle = getActivity().getResources().getString(R.string.sign_up_error_title);

                // Same order as the log-in checks, with the terms box last: a valid email and a
                // 10-character password with the box unticked show only the terms error.
                if ( !isNetworkAvailable(getActivity())) {
                    showError( errorTitle,
                            getActivity().getResources().getString(R.string.sing_in_off_line));
                    isError = true;
                } else if ( email.equals("") ) {
                    showError( errorTitle,
                            getActivity().getResources().getString(R.string.signup_error_email_blank));
                    isError = true;
                } else if ( !isValidEmail(email) ) {
                    showError( errorTitle,
                            getActivity().getResources().getString(R.string.signup_error_email_format));
                    isError = true;
                } else if (  editPassword.getText().toString().equals("") ) {
                    showError( errorTitle,
                            getActivity().getResources().getString(R.string.signup_error_password_blank));
                    isError = true;
                } else if ( editPassword.getText().length() < 8) {
                    showError( errorTitle,
                            getActivity().getResources().getString(R.string.signup_error_password_to_short));
                    isError = true;
                } else if (!termsCheckbox.isChecked()) {
                    showError( errorTitle,
                            getActivity().getResources().getString(R.string.signup_error_terms_of_use));
                    isError = true;
                }

                if (isError) {
                    pd.cancel();
                } else {
                    // The screen may be left before the answer comes: the thread keeps the
                    // application context, and the posted work stops once the fragment is detached.
                    final Context appContext = getActivity().getApplicationContext();
                    new Thread(new Runnable() {
                        public void run() {
                            Boolean isServerError = false;
                            String serverErrorMessage = null;
                            try {
                                // A new Authorization is built here from the application context
                                // rather than taken from getInstance.
                                Authorization authorization = new Authorization(appContext);
                                // Registers with the trimmed email, the untrimmed password and the
                                // fixed first and last name values F and L; the call blocks, so it
                                // stays on this thread.
                                HttpResponse response = authorization.signUp(
                                        editEmail.getText().toString().trim(),
                                        editPassword.getText().toString(),
                                        "F", "L");
                                if (response != null) {
                                    // The status is read first, and the body is parsed as JSON
                                    // whatever the status.
                                    int status = response.getStatusLine().getStatusCode();
                                    final JSONObject responceMessage = new JSONObject(EntityUtils.toString(response.getEntity()));
                                    if ( status == HttpStatus.SC_OK) {
                                        // On success the reply's message array, not a fixed
                                        // string, becomes the text of the success dialog.
                                        final String message = getErrorMessage(responceMessage.getJSONArray("message"));

                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (getActivity() == null) return;
                                                pd.cancel();
                                                // Resets the stored help_dialog_index to 0 before
                                                // the success dialog appears.
                                                PreferencesUtils.getInstance(getActivity()).savePreferences("help_dialog_index", 0);
                                                showSucces(
                                                        getActivity().getResources().getString(R.string.sign_up_ok_title),
                                                        message);
                                                // The tab switch runs right after the dialog is
                                                // shown; the dialog's OK button later reads this
                                                // fragment's fields and the log-in page returned by
                                                // getLoginPage.
                                                showLoginPage();
                                            }
                                        });
                                    } else {
                                        final String errorTitle = responceMessage.getString("title");
                                        final String errorMessage = getErrorMessage(responceMessage.getJSONArray("message"));
                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (getActivity() == null) return;
                                                pd.cancel();
                                                showError(errorTitle, errorMessage);
                                            }
                                        });
                                    }
                                } else {
                                    isServerError = true;
                                }
                            } catch (JSONException e) {
                                // Unreadable JSON or an I/O failure only sets the flag; the dialog
                                // is cancelled later, inside the posted runnable.
                                isServerError = true;
                                e.printStackTrace();
                            } catch (IOException e) {
                                isServerError = true;
                                e.printStackTrace();
                            }
                            // Null responses and caught exceptions end here with the generic
                            // something_error text under the sign-up title.
                            if(isServerError){
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (getActivity() == null) return;
                                        pd.cancel();
                                        if(serverErrorMessage == null){
                                            showError(
                                                    getActivity().getResources().getString(R.string.sign_up_error_title),getActivity().getResources().getString(R.string.something_error));
                                        }else{
                                          showError(
                                            getActivity().getResources().getString(R.string.sign_up_error_title),serverErrorMessage);
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }

            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://company.example/terms_of_service";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // Losing focus moves it to rootView and closes the keyboard.
        editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    rootView.requestFocus();
                    hideKeyboard(v);
                }
            }
        });
        // Done clears the field's focus, closes the keyboard and returns true to mark the action
        // handled; other actions return false.
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editPassword.clearFocus();
                    rootView.requestFocus();
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the server's message with a single OK button that logs in with the email and password
     * still in this form, so the new account is signed in without retyping.
     */
    public void showSucces(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // showLoginPage runs right after this dialog is shown, so by the time OK
                        // is pressed the current page is expected to be the log-in page.
                        LoginSubFragment login = getLoginPage();
                        login.loginWithEmailAndPassword(editEmail.getText().toString(), editPassword.getText().toString());
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Shows the log-in page, here tab 1. The Settings page overrides this and getLoginPage.
     */
    protected void showLoginPage() {
        ((SigninActivity) getActivity()).changeTab(1);
    }

    /**
     * Casts the activity's current fragment, so the host must be a SigninActivity and its current
     * fragment a LoginSubFragment, or the cast throws ClassCastException.
     */
    protected LoginSubFragment getLoginPage() {
        return (LoginSubFragment)((SigninActivity)getActivity()).getCurrentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
