/*
 * EditText with the editHoloBackground theme drawable and the default font, whose hint and typed
 * text share one color from the textColor theme attribute. It does not override Back key handling.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixleza.client.R;
import com.ixleza.client.utils.ThemeUtils;

public class ThemeHoloEditText extends EditText {

    public ThemeHoloEditText(Context context) {
        super(context);
        init();
    }

    public ThemeHoloEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeHoloEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        int drawableResId = ThemeUtils.resolveAttr(R.attr.editHoloBackground, getContext());
        setBackgroundResource(drawableResId);
        int color = getResources().getColor(ThemeUtils.resolveAttr(R.attr.textColor, getContext()));
        setTextColor(color);
        // The hint reuses the text color, so only its wording, not its color, sets it apart from
        // typed input.
        setHintTextColor(color);
        String font = getResources().getString(R.string.default_font);
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font + ".ttf");
        setTypeface(myTypeface);
    }
}
