/*
 * Button for transparent settings styling. Its text color state list comes from
 * settingsTransparentButtonText, its background from settingsButtonBackgroundTransparent, and its
 * typeface from fonts/<default_font>.ttf. Any click listener set on it is wrapped so that the
 * preferred keyboard sound plays first.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ixleza.client.R;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;

public class SettingsTransparentThemeButton extends Button {

    public SettingsTransparentThemeButton(Context context) {
        super(context);
        init();
    }

    public SettingsTransparentThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingsTransparentThemeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The resolved id is loaded as a color state list, so the attribute must point at a color
        // selector and not a plain color.
        int colorStateResId = ThemeUtils.resolveAttr(R.attr.settingsTransparentButtonText, getContext());
        ColorStateList colorStateList = getResources().getColorStateList(colorStateResId);
        setTextColor(colorStateList);
        int drawableResId = ThemeUtils.resolveAttr(R.attr.settingsButtonBackgroundTransparent, getContext());
        setBackgroundResource(drawableResId);
        String font = getResources().getString(R.string.default_font);
        // If default_font held "comic", this would load fonts/comic.ttf; a missing asset makes
        // createFromAsset throw.
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font + ".ttf");
        setTypeface(myTypeface);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The sound preference is read on every click, so a changed keyboard_sound value takes
        // effect at the next tap. The given listener must be non-null because the wrapper always
        // calls it after playing the sound.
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
