/*
 * Base fragment that gathers shared helpers when attached, exposes them through getters, reports
 * each resume and wires the header buttons. The fields stay null until onAttach has run, so
 * subclasses must not use them earlier. onResume saves the running subclass's class name under a
 * key built from the parent fragment's tag, then sends a screen view to the analytics tracker.
 */
package com.ixleza.client.fragments;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.SoundPoolHelper;

public class CoreFragment extends Fragment {

    protected RemoteControl remoteControl;
    protected PreferencesUtils preferencesUtils;
    protected SQLiteDatabase db;
    protected SoundPoolHelper soundPoolHelper;
    protected Tracker mTracker;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the app's Application class to be KeyboardExtenderApplication.
        KeyboardExtenderApplication application = (KeyboardExtenderApplication)getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        remoteControl = RemoteControl.getInstance(getActivity());
        preferencesUtils = PreferencesUtils.getInstance(getActivity());
        soundPoolHelper = SoundPoolHelper.getInstance(1, getActivity());
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
        // A database handle is opened on every attach and kept in db for the getters and
        // subclasses.
        db = dbHelper.openDataBase();
    }

    public RemoteControl getRemoteControl() {
        return remoteControl;
    }

    public PreferencesUtils getPreferences(){
        return preferencesUtils;
    }

    public SoundPoolHelper getSoundPool() {
        return soundPoolHelper;
    }

    public SQLiteDatabase getDB() { return db; }



    @Override
    public void onResume() {
        // For a parent tagged T, the key is "T_active_fragment" and the value is the subclass's
        // full class name, so the parent fragment must not be null here.
        preferencesUtils.savePreferences(getParentFragment().getTag() + "_active_fragment", getClass().getName());
        // For example, "Fragment~com.ixleza.client.fragments.ClockFragment".
        mTracker.setScreenName("Fragment" + "~" + getClass().getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /**
     * Both the header icon and the right-hand header button open the parent's about dialog, and
     * the right button's image is replaced; the parent must be a MainFragment.
     */
    public void addShowAboutDialogAction() {
        HeaderFragment headerFragment = ((MainFragment)getParentFragment()).getHeaderFragment();
        ImageButton programInfo = headerFragment.getIconView();
        ImageButton rightIcon = headerFragment.getImageButton();
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainFragment)getParentFragment()).showAboutDialog();
            }
        });
        rightIcon.setImageResource(R.drawable.w_keyboardextender);
        programInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainFragment)getParentFragment()).showAboutDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
