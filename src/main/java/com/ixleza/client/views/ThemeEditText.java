/*
 * EditText styled from the theme: its background comes from editBackground, its text color from
 * the textColor attribute, and its typeface from the default font. Pressing Back before the input
 * method handles it moves focus to the parent view, so the field gives up focus.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixleza.client.R;
import com.ixleza.client.utils.ThemeUtils;

public class ThemeEditText extends EditText {

    public ThemeEditText(Context context) {
        super(context);
        init();
    }

    public ThemeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        int drawableResId = ThemeUtils.resolveAttr(R.attr.editBackground, getContext());
        setBackgroundResource(drawableResId);
        // Here resolveAttr must return a plain color resource id; getColor turns it into one fixed
        // color, so the text color does not change with state.
        setTextColor(getResources().getColor(ThemeUtils.resolveAttr(R.attr.textColor, getContext())));
        String font = getResources().getString(R.string.default_font);
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font + ".ttf");
        setTypeface(myTypeface);
    }

    //handle key events
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The cast requires the parent to be a View, otherwise it throws ClassCastException.
            View parent = (View)getParent();
            parent.requestFocus();
        }
        return super.dispatchKeyEvent(event);
    }
}
