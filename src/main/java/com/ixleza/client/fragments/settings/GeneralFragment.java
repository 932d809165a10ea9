/*
 * Settings screen for general options, each stored in PreferencesUtils. AndroidAnnotations
 * inflates the layout and injects the @ViewById fields, then calls initViews, which is where every
 * control is given its saved state and a listener that writes changes back. Changes to the OS
 * choice and to hiding text also post EventBus events so other components can react. A hidden long
 * press on the program detection row sets a flag that enables that option, and
 * updateProgramDetectionState shows either its checkbox or a lock icon depending on the commercial
 * lock.
 */
package com.ixleza.client.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ixleza.client.KeyboardExtenderApplication;
import com.ixleza.client.R;
import com.ixleza.client.events.ChangeHideTextSettings;
import com.ixleza.client.events.ChangeOSEvent;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.views.ThemeTextView;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates a subclass from this annotation, and that subclass is what gets
 * instantiated.
 */
@EFragment(R.layout.fragment_settings_general)
public class GeneralFragment extends Fragment {

    @ViewById(R.id.keep_wifi_checkbox)
    protected CheckBox keepWifi;

    @ViewById(R.id.wake_lock_checkbox)
    protected CheckBox keepScreenOn;

    @ViewById(R.id.haptic_checkbox)
    protected CheckBox hapticFeedback;

    @ViewById(R.id.history_checkbox)
    protected CheckBox layoutsHistory;

    @ViewById(R.id.hide_checkbox)
    protected CheckBox hideText;

    @ViewById(R.id.program_detection_checkBox)
    protected CheckBox programDetectionCheckBox;

    @ViewById(R.id.hide_text_lock)
    protected ImageView hideTextLockIcon;

    @ViewById(R.id.detection_lock)
    protected ImageView detectionLock;

    @ViewById(R.id.os_lock)
    protected RadioGroup osLock;

    @ViewById(R.id.orientation_lock)
    protected RadioGroup orientationLock;

    @ViewById(R.id.program_detection)
    protected ThemeTextView programDetectionTV;

    @ViewById(R.id.program_detection_container)
    protected RelativeLayout programDetectionContainer;


    private PreferencesUtils preferencesUtils;

    /**
     * Wall-clock milliseconds of the last press and release on the program detection row, reset to
     * 0 after each release.
     */
    long startPressTime;
    long endPressTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesUtils = PreferencesUtils.getInstance(getActivity());
    }

    @AfterViews
    protected void initViews() {
        // Stored values map as 0 none, 1 landscape, 2 portrait; any other value shows "none".
        int id = R.id.orientation_none;
        int lock = preferencesUtils.getInt("orientation_lock", 0);

        if (lock == 1) {
            id = R.id.orientation_landscape;
        } else if (lock == 2) {
            id = R.id.orientation_portrait;
        }

        // A press held longer than 15 seconds unlocks automatic program detection
        programDetectionContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        startPressTime = System.currentTimeMillis();
                    break;
                    case MotionEvent.ACTION_UP:
                        endPressTime = System.currentTimeMillis();
                        // For example a press at 1000 ms released at 17000 ms gives 16000, which
                        // passes; a hold of exactly 15000 ms does not.
                        if(endPressTime - startPressTime > 15000){
                            preferencesUtils.savePreferences("auto_program_detection_on", true);
                            updateProgramDetectionState();
                        }
                        startPressTime = 0;
                        endPressTime = 0;
                    break;
                }
                // Returning false leaves the event unconsumed, so the row's click listener below
                // still receives ordinary taps.
                return false;
            }
        });



        // The saved state is applied before the listener is attached, so setting it up does not
        // write back to preferences or post events; every control below follows the same order.
        orientationLock.check(id);
        orientationLock.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unrecognized checked id is saved as 0.
                int lock = 0;
                if (checkedId == R.id.orientation_none) {
                    lock = 0;
                } else if (checkedId == R.id.orientation_landscape) {
                    lock = 1;
                } else if (checkedId == R.id.orientation_portrait) {
                    lock = 2;
                }
                preferencesUtils.savePreferences("orientation_lock", lock);
            }
        });

        id = R.id.os_windows;
        // Stored values map as 0 Windows, 1 Mac, 2 Linux; anything else shows Windows.
        int os = preferencesUtils.getInt("os_lock", 0);

        if (os == 1) {
            id = R.id.os_mac;
        } else if (os == 2) {
            id = R.id.os_linux;
        }

        osLock.check(id);
        osLock.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int os = 0;
                if (checkedId == R.id.os_windows) {
                    os = 0;
                } else if (checkedId == R.id.os_mac) {
                    os = 1;
                } else if (checkedId == R.id.os_linux) {
                    os = 2;
                }
                preferencesUtils.savePreferences("os_lock", os);
                // Posted after the save, so subscribers reading the preference see the new OS.
                EventBus.getDefault().post(new ChangeOSEvent());
            }
        });

        // Defaults differ by option: keeping the screen on and layout history start enabled, the
        // others start disabled.
        boolean isChecked = preferencesUtils.getBoolean("keep_screen_on", true);
        keepScreenOn.setChecked(isChecked);
        keepScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesUtils.savePreferences("keep_screen_on", isChecked);
            }
        });

        isChecked = preferencesUtils.getBoolean("haptic_feedback", false);
        hapticFeedback.setChecked(isChecked);
        hapticFeedback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesUtils.savePreferences("haptic_feedback", isChecked);
            }
        });

        isChecked = preferencesUtils.getBoolean("layouts_history", true);
        layoutsHistory.setChecked(isChecked);
        layoutsHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesUtils.savePreferences("layouts_history", isChecked);
            }
        });

        isChecked = preferencesUtils.getBoolean("keep_wifi", false);
        keepWifi.setChecked(isChecked);
        keepWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesUtils.savePreferences("keep_wifi", isChecked);
            }
        });

        isChecked = preferencesUtils.getBoolean("hide_text", false);
        hideText.setChecked(isChecked);
        hideText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesUtils.savePreferences("hide_text", isChecked);
                // Posted after the save, so subscribers reading the preference see the new value.
                EventBus.getDefault().post(new ChangeHideTextSettings());
            }
        });

        isChecked = preferencesUtils.getBoolean("auto_program_detection", false);
        programDetectionCheckBox.setChecked(isChecked);
        programDetectionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesUtils.savePreferences("auto_program_detection", isChecked);
            }
        });

        // Once the hidden flag has been saved, every later creation of this screen restores the
        // unlocked row.
        if(preferencesUtils.getBoolean("auto_program_detection_on", false)){
            updateProgramDetectionState();
        }

        programDetectionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the flag is set, tapping the row does nothing; afterwards a tap toggles
                // the checkbox as if it were tapped directly.
                if(preferencesUtils.getBoolean("auto_program_detection_on", false)){
                    boolean isChecked = !programDetectionCheckBox.isChecked();
                    programDetectionCheckBox.setChecked(isChecked);
                    preferencesUtils.savePreferences("auto_program_detection", isChecked);
                }
            }
        });

        //show locks or checkboxes
        if (Helpers.showCommercialLock(KeyboardExtenderApplication.getAppContext())) {
            hideText.setVisibility(View.GONE);
            hideTextLockIcon.setVisibility(View.VISIBLE);
        } else {
            hideText.setVisibility(View.VISIBLE);
            hideTextLockIcon.setVisibility(View.GONE);
        }

        // Both lock icons share this listener, which only opens the subscription dialog.
        View.OnClickListener lockClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionDialog.showInActivity(getActivity());
            }
        };
        hideTextLockIcon.setOnClickListener(lockClick);
        detectionLock.setOnClickListener(lockClick);
    }

    /**
     * Called from the long-press handler and at setup when the flag is saved; it relabels the row
     * and, like the hide-text option, shows either the checkbox or the lock icon.
     */
    public void updateProgramDetectionState(){
        programDetectionTV.setText("Automatic program detection (Beta)");
        if(Helpers.showCommercialLock(KeyboardExtenderApplication.getAppContext())){
            programDetectionCheckBox.setVisibility(View.GONE);
            detectionLock.setVisibility(View.VISIBLE);
        }else {
            programDetectionCheckBox.setVisibility(View.VISIBLE);
            detectionLock.setVisibility(View.GONE);
        }
    }
}
