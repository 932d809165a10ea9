/*
 * EditText with a fixed light background selector, a fixed light text color and the default font,
 * all independent of the current theme. Pressing Back before the input method handles it moves
 * focus to the parent view.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixleza.client.R;

public class ThemeAuthEditText extends EditText {

    public ThemeAuthEditText(Context context) {
        super(context);
        init();
    }

    public ThemeAuthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeAuthEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // These are fixed resources rather than theme-resolved ones, so this field looks the same
        // under every theme.
        setBackgroundResource(R.drawable.selector_edit_bg_light);
        setTextColor(getResources().getColor(R.color.theme_light_main_text_color));
        String font = getResources().getString(R.string.default_font);
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font + ".ttf");
        setTypeface(myTypeface);
    }

    //handle key events
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // getParent returns a ViewParent, and the cast needs it to be a View; the parent then
            // takes focus away from this field.
            View parent = (View)getParent();
            parent.requestFocus();
        }
        return super.dispatchKeyEvent(event);
    }
}
