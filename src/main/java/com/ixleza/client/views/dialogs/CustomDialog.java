/*
 * A RelativeLayout that hides its dialog_content child when inflated. Each time the layout's own
 * size changes, it posts a task that centres that child at 80% of the width and shows it again.
 * The height is either 80% of the layout's height or wrap content.
 */
package com.ixleza.client.views.dialogs;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixleza.client.R;

public class CustomDialog extends RelativeLayout {

    /**
     * Read only in onSizeChanged. To take effect, it must be set before the next size change.
     */
    private boolean mWrapContentHeight;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void wrapContentHeight(boolean wrap){
        this.mWrapContentHeight = wrap;
    }

    private Handler uiHandler = new Handler();


    @Override
    protected void onFinishInflate() {
        // Hide the content first, to prevent flicker
        final View dialogContent = findViewById(R.id.dialog_content);
        
        if (dialogContent != null) {
            dialogContent.setVisibility(View.GONE);
        }    
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // The value is divided before it is multiplied, so it rounds down to a multiple of 80. For
        // example, w = 1080 gives 10 * 80 = 800, not 864.
        final int width = (w / 100) * 80;
        final int height = mWrapContentHeight ? RelativeLayout.LayoutParams.WRAP_CONTENT : (h / 100) * 80;

        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.dialog_content);

        // The new params are posted so that they are applied after the current size change has
        // been handled, not in the middle of it. The content stays hidden until this runs.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                android.widget.RelativeLayout.LayoutParams layoutParams = new LayoutParams(width,
                        height);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                layout.setLayoutParams(layoutParams);
                layout.setVisibility(View.VISIBLE);
            }
        });
        
    }
}
