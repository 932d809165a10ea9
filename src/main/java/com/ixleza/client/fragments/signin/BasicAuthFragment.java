package com.ixleza.client.fragments.signin;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the sign-in pages: the UI-thread handler, the error dialog, the input checks and the
 * server's error text.
 */
public class BasicAuthFragment extends Fragment {

    // Created on the main thread; worker threads post their UI work through it.
    protected Handler handler = new Handler();

    public void showError(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Joins the server's message lines into one text.
     */
    public static String getErrorMessage(JSONArray messages) throws JSONException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < messages.length(); i++) {
            if (i > 0) {
                text.append("\n");
            }
            text.append(messages.getString(i));
        }
        return text.toString();
    }
}
