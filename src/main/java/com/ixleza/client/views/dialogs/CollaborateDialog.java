/*
 * Shows a message that a program process on the PC is unknown, with a single OK button.
 * showInActivity dismisses and removes any dialog under the tag it shares with
 * DownloadRequestDialog, puts the executable name into both a field and the arguments, and shows
 * the new dialog. The base class then calls setupNoArguments and configureHeader. setupNoArguments
 * writes the message, hides the subscribe button and turns the later button into OK. Each time the
 * dialog resumes, it asks MainActivity to check for the next program.
 */
package com.ixleza.client.views.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixleza.client.MainActivity;
import com.ixleza.client.R;

public class CollaborateDialog extends SubscriptionDialog {

        public String executableString;
        public static CollaborateDialog newInstance() {
            CollaborateDialog frag = new CollaborateDialog();
            Bundle args = new Bundle();

            frag.setArguments(args);
            return frag;
        }

    public static void showInActivity(FragmentActivity fragmentActivity, String executableString) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // DownloadRequestDialog uses the same tag, so opening this dialog also closes a download
        // request, and the reverse. Only one of the two is up at a time.
        Fragment prev = fragmentManager.findFragmentByTag("download_requaest_dialog");
        if (prev != null) {
            ((DialogFragment) prev).dismiss();
            ft.remove(prev);
        }

        // Because the transaction is on the back stack, Back undoes it.
        ft.addToBackStack(null);
        CollaborateDialog newFragment = CollaborateDialog.newInstance();
        // Must be set before show(), because setupNoArguments reads it to build the message. The
        // arguments keep it for a dialog the system rebuilds.
        newFragment.executableString = executableString;
        newFragment.getArguments().putString("executable", executableString);
        newFragment.show(ft, "download_requaest_dialog");
    }

    @Override public void setupNoArguments(){
            // The field is null on an instance that showInActivity did not set up, such as one the
            // system rebuilt. The name is then read from the arguments.
            if (executableString == null) {
                executableString = getArguments().getString("executable");
            }
            mText.setText("Workplace Remote doesn’t know\n" +
                          "currently used program process\n" +
                          "“" + executableString + "” on your PC.\n\n" +
                          "You can develop the Remote for it\n" +
                          "and become a member of\n" +
                          "our Developer Comunity. Why not?");
            // The dialog offers one action only, so the subscribe button is removed from the
            // layout and the later button becomes an OK that just dismisses.
            mSubscribeButton.setVisibility(View.GONE);
            mLaterButton.setText("OK");
            mLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
    }
    

    @Override public void configureHeader(){
        mIcon.setImageResource(R.drawable.w_keyboardextender);
        mTitle.setText("Collaboration");
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        // The host must be a MainActivity, or this cast throws. The check runs again on every
        // resume, not only on the first show.
        super.onResume();
        ((MainActivity) getActivity()).checkForNextProgram();
    }
}
