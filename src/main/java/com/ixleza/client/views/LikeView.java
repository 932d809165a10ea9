package com.ixleza.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of LikeAppButton: a plain frame that shows whatever the layout puts in it.
 */
public class LikeView extends FrameLayout {

    public LikeView(Context context) {
        super(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
