/*
 * Feeds touch events to a detector that reports gestures to its listener.
 */
package com.ixleza.client.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);

    boolean isScaling();

}
