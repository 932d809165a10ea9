package com.ixleza.client.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixleza.client.R;
import com.ixleza.client.utils.ThemeUtils;

/**
 * Button whose text colours, background and font follow the current theme. Unlike its siblings it
 * does not wrap clicks with a sound, since ThemeDayButton adds that wrapper on top of it.
 */
public class ThemeButton extends Button {

    public ThemeButton(Context context) {
        super(context);
        init();
    }

    public ThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTextColor(getResources().getColorStateList(ThemeUtils.resolveAttr(R.attr.buttonText, getContext())));
        setBackgroundResource(ThemeUtils.resolveAttr(R.attr.buttonBackground, getContext()));
        String font = getResources().getString(R.string.default_font);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font + ".ttf"));
    }
}
