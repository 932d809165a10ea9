/*
 * Drives the email log-in form: it styles the Facebook and log-in buttons, checks the typed email
 * and password on the UI thread, then signs in on a worker thread and hands the dialog and view
 * updates back through handler.post. A 200 reply stores the token, the user id and a User built
 * from the JSON body, then opens the main screen and starts background calls for the device id and
 * the workspaces. A non-200 reply with a readable body shows the server's own title and message.
 * The views are injected before initViews runs, so the listeners and loginWithEmailAndPassword
 * rely on that injection having happened. loginWithEmailAndPassword reuses the button's click
 * path, so outside callers get the same checks and the same threading.
 */
package com.ixleza.client.fragments.signin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleza.client.MainActivity;
import com.ixleza.client.R;
import com.ixleza.client.models.User;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.DisplayUtils;
import com.ixleza.client.utils.RemoteControl;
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

@EFragment(R.layout.fragment_signin_login)
public class LoginSubFragment extends BasicAuthFragment{

    @ViewById(R.id.roor_view)
    protected View rootView;
    @ViewById(R.id.edit_email)
    protected EditText editEmail;
    @ViewById(R.id.edit_password)
    protected EditText editPassword;
    @ViewById(R.id.button_log_in)
    protected SettingsThemeButton loginButton;
    @ViewById(R.id.terms)
    protected TextView termsText;
    @ViewById(R.id.forgot_password)
    protected TextView forgotPasswordText;
    @ViewById(R.id.sign_up)
    protected TextView signUpText;
    @ViewById(R.id.button_facebook)
    protected FacebookButton facebookButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void initViews(){
        // Sizes the Facebook icon in pixels from 3 dp and 35 dp; if these came back as 9 and 105,
        // the bounds below would be left 9, top 0, right 114, bottom 105, a 105-pixel square
        // shifted 9 pixels in from the left.
        int offset = DisplayUtils.convertDpToPixel(3f, getActivity());
        int butWidth = DisplayUtils.convertDpToPixel(35f, getActivity());
        // A tap on the background takes focus from both fields and parks it on the root view
        // before hiding the keyboard, so no field keeps the cursor.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPassword.clearFocus();
                editEmail.clearFocus();
                rootView.requestFocus();
                hideKeyboard(v);
            }
        });

        Drawable img = getResources().getDrawable(R.drawable.w_box_facebook);
        img.setBounds( offset , 0, butWidth+offset, butWidth );
        // setCompoundDrawables uses the bounds set above as they are, rather than the drawable's
        // intrinsic size.
        facebookButton.setCompoundDrawables( img, null, null, null);
        facebookButton.setBackgroundResource(R.drawable.selector_button_bg_settings_light);
        // Gives the Facebook button the permission names public_profile and email.
        facebookButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        loginButton.setTextColor(getResources().getColorStateList(R.color.theme_dark_main_text_color));
        loginButton.setBackgroundResource(R.drawable.selector_button_bg_settings_light);


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog appears before any check runs, so a failed check has to be
                // followed by pd.cancel in the isError branch.
                final ProgressDialog pd = new ProgressDialog(getActivity());
                pd.setMessage("Signing in");
                pd.show();
                Boolean isError = false;
                // The email is trimmed before the checks, so an entry of only spaces counts as
                // blank; the password is never trimmed, so spaces count toward its length.
                final String email = editEmail.getText().toString().trim();
                final String errorTitle = getActivity().getResources().getString(R.string.login_error_title);

                // The checks run in this order and stop at the first failure, which is the only
                // error shown; for example a well-formed email with the 7-character password
                // abc1234 passes the first three checks and fails the length check.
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
                    showError(
                            getActivity().getResources().getString(R.string.login_error_title),
                            getActivity().getResources().getString(R.string.signup_error_password_blank));
                    isError = true;
                } else if ( editPassword.getText().length() < 8) {
                    showError( errorTitle,
                            getActivity().getResources().getString(R.string.signup_error_password_to_short));
                    isError = true;
                }

                if (isError) {
                    pd.cancel();
                } else {
                    // The network call runs off the main thread. All dialog and view work from
                    // here is posted through handler. The screen may be left before the answer
                    // comes: the thread keeps the application context, and the posted work stops
                    // once the fragment is detached.
                    final Context appContext = getActivity().getApplicationContext();
                    new Thread(new Runnable() {
                        public void run() {
                            Boolean isServerError = false;
                            String serverErrorMessage = null;
                            try {
                                final Authorization authorization = Authorization.getInstance(appContext);
                                // signIn blocks on the network, which is why it runs on this
                                // thread; the fields are read again here with the same trimming
                                // the checks used.
                                HttpResponse response = authorization.signIn(
                                        editEmail.getText().toString().trim(),
                                        editPassword.getText().toString());
                                // A null response skips to the generic error at the end.
                                if(response != null) {
                                    // The body is parsed as JSON whatever the status, so a body
                                    // that is not JSON throws JSONException and takes the generic
                                    // error path.
                                    final JSONObject responceMessage = new JSONObject(EntityUtils.toString(response.getEntity()));
                                    // Only status 200 counts as success; any other code, such as
                                    // 401, reads a title and a message array from the same body.
                                    if ( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
                                        // saving tokens
                                        authorization.setToken(responceMessage.getString("token"));
                                        authorization.setUserId(responceMessage.getString("user_id"));

                                        // The device id is sent on a separate thread, so the user
                                        // parsing and the screen change below don't wait for it.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                authorization.sendDeviceUUID(appContext);
                                            }
                                        }).start();

                                        // The nested user object must hold email, id, first_name,
                                        // last_name and a subscription object with a name; a
                                        // missing key throws JSONException and ends in the generic
                                        // error.
                                        JSONObject jObject = responceMessage.getJSONObject("user");

                                        // saving user
                                        User user = new User();
                                        user.setEmail(jObject.getString("email"));
                                        // The numeric id is read with getInt and stored as text,
                                        // so an id of 42 is saved as "42".
                                        user.setUserId(String.valueOf(jObject.getInt("id")));
                                        user.setFirstName(jObject.getString("first_name"));
                                        user.setLastName(jObject.getString("last_name"));
                                        JSONObject jSubscribtion = jObject.getJSONObject("subscription");
                                        user.setSubscriptionType(jSubscribtion.getString("name"));
                                        // isNull is true both for a JSON null and for a missing
                                        // end_date, and in either case an empty string is stored
                                        // instead.
                                        if (!jSubscribtion.isNull("end_date")) {
                                            user.setSubscribeEndDate(jSubscribtion.getString("end_date"));
                                        } else {
                                            user.setSubscribeEndDate("");
                                        }
                                        // The user is written to preferences through the
                                        // application context before it is made current on
                                        // authorization.
                                        user.saveToPreference(appContext);
                                        authorization.setCurrentUser(user);

                                        // Successfully signed in
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity() == null) return;
                                                pd.cancel();

                                                RemoteControl.getInstance(getActivity()).sendAuthorization(authorization.getToken(), 1);

                                                // openMainScreen finishes the activity, but
                                                // finishing does not detach the fragment during this
                                                // run, so getActivity still returns it and the toast
                                                // below can use its base context.
                                                openMainScreen();
                                                Toast toast = Toast.makeText(getActivity().getBaseContext(), "Login Successful!", Toast.LENGTH_LONG);
                                                toast.show();

                                                // The workspace list is fetched on its own thread
                                                // after the main screen has been started.
                                                new Thread(new Runnable() {
                                                    public void run() {
                                                        // get workspaces
                                                        authorization.availableWorkspasesAtDate(null, 1);
                                                    }
                                                }).start();
                                            }
                                        });
                                    } else {
                                        final String errorTitle = responceMessage.getString("title");
                                        // getErrorMessage turns the reply's message array into the
                                        // text shown under the server's title.
                                        final String errorMessage = getErrorMessage(responceMessage.getJSONArray("message"));
                                        handler.post(new Runnable() {
                                            @Override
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
                            } catch (IOException e) {
                                pd.cancel();
                                isServerError = true;
                                e.printStackTrace();
                            } catch (JSONException e) {
                                pd.cancel();
                                isServerError = true;
                                e.printStackTrace();
                            }
                            // Null responses, I/O failures and unreadable JSON all end here with
                            // the generic something_error text under the log-in title.
                            if(isServerError){
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (getActivity() == null) return;
                                        pd.cancel();
                                        if(serverErrorMessage == null){
                                            showError(
                                                    getActivity().getResources().getString(R.string.login_error_title), getActivity().getResources().getString(R.string.something_error));
                                        }else{
                                            showError(
                                                    getActivity().getResources().getString(R.string.login_error_title), serverErrorMessage );
                                        }

                                    }
                                });
                            }
                        }
                    }).start();
                }

            }
        });

        // Opens the password-reset page in whatever app handles ACTION_VIEW for a web address.
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://company.example/account/password/forgot";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // Opens the terms of service page the same way.
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://company.example/terms_of_service";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // When the password field loses focus, its parent takes focus and the keyboard closes.
        editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    ((View)editPassword.getParent()).requestFocus();
                    hideKeyboard(v);
                }
            }
        });
        // The keyboard's Done action clears the field's focus and closes the keyboard; returning
        // true marks the action handled, while other actions return false and keep their default
        // behaviour.
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editPassword.clearFocus();
                    ((View)editPassword.getParent()).requestFocus();
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called on the UI thread after a successful log-in. The Settings page overrides it.
     */
    protected void openMainScreen() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Fills both fields and fires the log-in button's listener, so the same checks, dialog and
     * background sign-in run as for a tap; the email is trimmed here and the password kept as
     * given. It must run on the UI thread after initViews, because it touches views and the
     * listener is set there.
     */
    public void loginWithEmailAndPassword(String email, String password){
        editEmail.setText(email.trim());
        editPassword.setText(password);
        loginButton.callOnClick();
    }
}
