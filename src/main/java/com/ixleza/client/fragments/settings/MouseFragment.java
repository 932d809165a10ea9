/*
 * Builds the mouse settings screen: two sliders (sensitivity and acceleration) and three toggles
 * (one-finger, two-finger and slide scroll), each showing a value read from the shared preferences
 * store. Sliders save their value only when a touch ends, while toggles save on every change. All
 * five controls share one PreferencesUtils instance captured by the listeners.
 */
package com.ixleza.client.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.ToggleButton;

import com.ixleza.client.R;
import com.ixleza.client.utils.PreferencesUtils;

public class MouseFragment extends Fragment {

    View layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_settings_mouse, container,
                false);

        // Declared final so the anonymous listeners below can capture it, and every control reads
        // and writes through this one instance.
        final PreferencesUtils preferencesUtils = PreferencesUtils
                .getInstance(getActivity());

        SeekBar sensitivity = (SeekBar) layout.findViewById(R.id.sensitivity);
        // The slider range is 0 to 20; a missing preference loads as 10, the middle of that range.
        sensitivity.setMax(20);
        sensitivity.setProgress(preferencesUtils.getInt("sensitivity", 10));
        sensitivity
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Saves only when the finger is lifted, so dragging does not write each
                        // step; a position of 0 is saved as 1, keeping stored values in 1..20
                        // (e.g. slid to 0 saves 1, so the bar shows 1 the next time it loads).
                        preferencesUtils.savePreferences("sensitivity", seekBar
                                .getProgress() == 0 ? 1 : seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                    }
                });

        SeekBar acceleration = (SeekBar) layout
                .findViewById(R.id.acceleration);
        acceleration.setMax(20);
        // Same range, default and midpoint as the sensitivity slider.
        acceleration.setProgress(preferencesUtils.getInt("acceleration", 10));
        acceleration
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Same rule as sensitivity: a position of 0 is stored as 1.
                        preferencesUtils.savePreferences("acceleration",
                                seekBar.getProgress() == 0 ? 1 : seekBar
                                        .getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                    }
                });

        ToggleButton toggle = (ToggleButton) layout
                .findViewById(R.id.one_finger_toggle);
        // The state is set before the listener is attached, so loading the saved value does not
        // trigger a redundant save.
        toggle.setChecked(preferencesUtils.getBoolean("one_finger", true));
        toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferencesUtils.savePreferences("one_finger", isChecked);
            }
        });

        // The same local variable is reused for each toggle; every listener is its own object, so
        // later reassignments do not affect earlier ones.
        toggle = (ToggleButton) layout.findViewById(R.id.two_fingers_toggle);
        toggle.setChecked(preferencesUtils.getBoolean("two_finger", true));
        toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferencesUtils.savePreferences("two_finger", isChecked);
            }
        });

        toggle = (ToggleButton) layout.findViewById(R.id.slide_scroll_toggle);
        // This toggle reads and writes the "finger_scroll" key, which differs from its view id.
        toggle.setChecked(preferencesUtils.getBoolean("finger_scroll", true));
        toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferencesUtils.savePreferences("finger_scroll", isChecked);
            }
        });

        // The inflated view is also kept in the layout field.
        return layout;
    }

}
