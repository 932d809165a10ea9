/*
 * TextView whose typeface comes from a font asset. It uses the font attribute of the ThemeTextView
 * styleable when that is given and non-empty, and otherwise the comic_light string resource.
 * Calling setFont later replaces the typeface with the font named by any string resource.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixleza.client.R;

public class ThemeTextView extends TextView {

    GradientDrawable drawable;
    GradientDrawable activeDrawable;

    /**
     * Kept so that init and setFont read the same styled attributes; it stays null when the view
     * is built with only a Context.
     */
    AttributeSet attrs;

    public ThemeTextView(Context context) {
        super(context);
        init();
    }

    public ThemeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before init runs, because init reads this field rather than the
        // constructor argument.
        this.attrs = attrs;
        init();
    }

    public ThemeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
        init();
    }

    private void init() {

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ThemeTextView, 0, 0);

        String attrFont = typedArray.getString(R.styleable.ThemeTextView_font);

        String font;
        
        // Falls back to comic_light both when the attribute is null (for example, when it is
        // absent) and when it is an empty string.
        if(attrFont == null || attrFont.equals("")){
            font = getResources().getString(R.string.comic_light);
        } else {
            font = attrFont;
        }


        typedArray.recycle();

        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font + ".ttf");
        setTypeface(myTypeface);
    }

    public void setFont(int resource){

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ThemeTextView, 0, 0);
        // The resource must be a string that names a font file, so setFont(R.string.comic_light)
        // loads fonts/<that string>.ttf.
        String font = getResources().getString(resource);
        typedArray.recycle();

        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font + ".ttf");
        setTypeface(myTypeface);
    }
}
