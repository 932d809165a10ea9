package com.ixleza.client.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ixleza.client.R;
import com.ixleza.client.utils.ThemeUtils;

/**
 * A radio button in the theme's text colour and the default font. Unlike the theme buttons it
 * plays no click sound of its own.
 */
public class ThemeRadioButton extends RadioButton {

    public ThemeRadioButton(Context context) {
        super(context);
        init();
    }

    public ThemeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTextColor(getResources().getColor(ThemeUtils.resolveAttr(R.attr.textColor, getContext())));
        String font = getResources().getString(R.string.default_font);
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font + ".ttf");
        setTypeface(myTypeface);
    }
}
