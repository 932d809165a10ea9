/*
 * Asks whether to download the remote for a Program that the PC reports as open. showInActivity
 * swaps out any dialog under the shared tag, then stores the program and a parent tag in fields
 * and in the arguments. setupNoArguments reloads the program from the database if the fields are
 * empty, creates a ProgressDialog and registers on the default EventBus. It also wires Download to
 * start a DownloadDBTask and show the progress. When a DownloadRequestEvent is posted on the bus,
 * the progress and this dialog both close. onDestroy unregisters from the bus.
 */
package com.ixleza.client.views.dialogs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.MainActivity;
import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.events.DownloadRequestEvent;
import com.ixleza.client.models.DownloadDBTask;
import com.ixleza.client.models.Program;

import de.greenrobot.event.EventBus;

public class DownloadRequestDialog extends SubscriptionDialog {

        /**
         * Null on a rebuilt instance until setupNoArguments loads it by the saved id.
         */
        public Program programToDownload;
        /**
         * Passed through unchanged to the DownloadDBTask.
         */
        String parentTag;
        public static DownloadRequestDialog newInstance() {
            DownloadRequestDialog frag = new DownloadRequestDialog();
            Bundle args = new Bundle();

            frag.setArguments(args);
            return frag;
        }

    public static void showInActivity(FragmentActivity fragmentActivity, Program prog, String tag) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // CollaborateDialog uses the same tag, so showing either one closes the other.
        Fragment prev = fragmentManager.findFragmentByTag("download_requaest_dialog");
        if (prev != null) {
            ((DialogFragment) prev).dismiss();
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        DownloadRequestDialog newFragment = DownloadRequestDialog.newInstance();
        // setupNoArguments and the Download click both read these fields, so they are set before
        // show(). The arguments keep the program's id and the tag for a dialog the system rebuilds.
        newFragment.programToDownload = prog;
        newFragment.parentTag = tag;
        // prog must be non-null, because its id is read here.
        newFragment.getArguments().putInt("program_id", prog.getId());
        newFragment.getArguments().putString("parent_tag", tag);
        newFragment.show(ft, "download_requaest_dialog");
    }

    public ProgressDialog pd;
    EventBus bus;

    @Override public void setupNoArguments(){
        if (programToDownload == null) {
            // Both values are restored in the same branch because showInActivity always sets them
            // together.
            programToDownload = new ProgramsDAO(DatabaseHelper.getInstance(getActivity()).openDataBase()).getProgram(getArguments().getInt("program_id"));
            parentTag = getArguments().getString("parent_tag");
        }
        pd = new ProgressDialog(getActivity());
        bus = EventBus.getDefault();
        // This registration is paired with the unregister in onDestroy, so events stop reaching
        // the fragment once it is destroyed.
        bus.register(this);
        mText.setText("You open \"" + programToDownload.getName() + "\" on Your PC.\n\n" +
                "Do you want to download\n" +
                "the Remote for it?");
        mSubscribeButton.setText("Download");
        mSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadDBTask downloadDBTask = new DownloadDBTask(programToDownload, KeyboardExtenderApplication.getAppContext());
                // Both fields are set before startTask so they are in place when the task runs.
                downloadDBTask.programChangedCase = true;
                downloadDBTask.parentTag = parentTag;
                downloadDBTask.startTask();
                pd.setMessage("Downloading...");
                // The progress dialog stays open until a DownloadRequestEvent arrives through
                // onEvent.
                pd.show();
            }
        });
        mLaterButton.setText("Cancel");
        mLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    

    @Override public void configureHeader(){
        mIcon.setImageResource(R.drawable.w_keyboardextender);
        mTitle.setText("Download Request");
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bus is assigned only in setupNoArguments, so this relies on that method having run.
        bus.unregister(this);
    }

    /**
     * EventBus calls this for every DownloadRequestEvent posted while the fragment is registered,
     * whatever program the event is about. Delivery happens on the thread that posted the event.
     */
    public void onEvent(DownloadRequestEvent event) {
        if (pd != null) {
            pd.dismiss();
        }

        // Closing the progress first keeps it from being left on screen after the dialog is gone.
        dismiss();
    }

    @Override
    public void onResume() {
        // The host must be a MainActivity; the check runs on every resume.
        super.onResume();
        ((MainActivity) getActivity()).checkForNextProgram();
    }


}
