/*
 * Subclass of LikeView that adds no behavior and passes its constructor arguments straight
 * through.
 */
package com.ixleza.client.views;

import android.content.Context;
import android.util.AttributeSet;

public class LikeAppButton extends LikeView{
    public LikeAppButton(Context context)
    {
        super(context);
    }

    public LikeAppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
