/*
 * Subclass of ThemeButton that sets its text colors from the buttonText theme attribute, its
 * background from buttonBackground and its typeface from default_font. Its click listener override
 * plays the keyboard sound chosen in preferences before calling the given listener.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ixleza.client.R;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;

public class ThemeDayButton extends ThemeButton {

    private OnClickListener onClickListener;

    public ThemeDayButton(Context context) {
        super(context);
        init();
    }

    public ThemeDayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeDayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after the ThemeButton constructor, so any text color, background or typeface set there
     * is replaced by these values.
     */
    private void init() {
        int colorStateResId = ThemeUtils.resolveAttr(R.attr.buttonText, getContext());
        ColorStateList colorStateList = getResources().getColorStateList(colorStateResId);
        setTextColor(colorStateList);
        int drawableResId = ThemeUtils.resolveAttr(R.attr.buttonBackground, getContext());
        setBackgroundResource(drawableResId);
        String font = getResources().getString(R.string.default_font);
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font + ".ttf");
        setTypeface(myTypeface);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The sound is looked up on each click, so a changed keyboard_sound preference applies at
        // the next tap without rebuilding the view. The given listener must not be null because it
        // is always called.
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
