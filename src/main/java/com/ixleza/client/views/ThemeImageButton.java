/*
 * ImageButton that keeps the framework's look and changes only click handling. Each listener set
 * on it is wrapped so that the keystroke sound from the keyboard_sound preference, or
 * classic_keystroke by default, plays before the listener runs.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.SoundPoolHelper;

public class ThemeImageButton extends ImageButton {

    public ThemeImageButton(Context context) {
        super(context);
    }

    public ThemeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The framework stores the wrapper, not the given listener, so the given listener must not
        // be null: it is called on every click.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(getContext());
                SoundPoolHelper soundPoolHelper = SoundPoolHelper.getInstance(1, getContext());
                soundPoolHelper.play(soundPoolHelper.getSound(), preferencesUtils.getString("keyboard_sound", "classic_keystroke"));
                listener.onClick(v);
            }
        });
    }
}
