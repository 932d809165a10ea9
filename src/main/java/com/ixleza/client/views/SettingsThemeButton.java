/*
 * Button that takes its text colors and background from theme attributes and its typeface from a
 * font asset named by a string resource. It also plays a keystroke sound before each click it
 * forwards. The sound comes from the "keyboard_sound" preference, which falls back to
 * "classic_keystroke".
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

public class SettingsThemeButton extends Button {

    public SettingsThemeButton(Context context) {
        super(context);
        init();
    }

    public SettingsThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingsThemeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // resolveAttr yields a resource id from the current theme, and here that id must name a
        // color state list, so the text color can change with the button's state.
        int colorStateResId = ThemeUtils.resolveAttr(R.attr.settingsButtonText, getContext());
        ColorStateList colorStateList = getResources().getColorStateList(colorStateResId);
        setTextColor(colorStateList);
        int drawableResId = ThemeUtils.resolveAttr(R.attr.settingsButtonBackground, getContext());
        setBackgroundResource(drawableResId);
        String font = getResources().getString(R.string.default_font);
        // The path is built as fonts/<name>.ttf, so a default_font value of "comic" loads
        // fonts/comic.ttf; createFromAsset throws if the asset is missing.
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font + ".ttf");
        setTypeface(myTypeface);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The framework stores this wrapper, not the given listener, so the listener must not be
        // null: it is called on every click, right after the sound starts.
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
