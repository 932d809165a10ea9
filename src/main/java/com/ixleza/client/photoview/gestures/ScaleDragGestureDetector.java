/*
 * Each event goes to the pinch detector first, then the centre of the fingers still down is
 * compared with the centre saved from the previous event to give the drag step. mLastX, mLastY and
 * mDragging carry state between events, and ACTION_DOWN resets the drag.
 */
package com.ixleza.client.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Reports pinches as onScale and finger moves (past the touch slop, measured at the centre of the
 * fingers) as onDrag. Flings are not reported.
 */
public class ScaleDragGestureDetector implements GestureDetector {

    private final ScaleGestureDetector mScaleDetector;
    private final float mTouchSlop;
    private OnGestureListener mListener;
    /**
     * While the slop is not yet passed, the early return leaves these at the down point, so the
     * slop is measured from where the fingers started.
     */
    private float mLastX, mLastY;
    private boolean mDragging;

    public ScaleDragGestureDetector(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Only a positive, finite factor reaches the listener.
                if (factor > 0 && !Float.isInfinite(factor) && mListener != null) {
                    mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        // Centre of the fingers that stay down; a lifted finger no longer counts.
        int skip = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != skip) {
                x += ev.getX(i);
                y += ev.getY(i);
                count++;
            }
        }
        // count is at least one, since a finger is only lifted while another is still down.
        x /= count;
        y /= count;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastX, dy = y - mLastY;
                if (!mDragging) {
                    // Example with a slop of 24: a move of (10,10) gives 14.1 and is held back,
                    // while (20,20) gives 28.3 and starts the drag, whose first onDrag carries the
                    // whole (20,20).
                    mDragging = Math.hypot(dx, dy) >= mTouchSlop;
                    if (!mDragging) {
                        return true;
                    }
                }
                if (!isScaling() && mListener != null) {
                    mListener.onDrag(dx, dy);
                }
                break;
        }
        // Saving the centre on every event, including when a finger is added or lifted, keeps a
        // change in finger count from showing as a jump.
        mLastX = x;
        mLastY = y;
        return true;
    }
}
