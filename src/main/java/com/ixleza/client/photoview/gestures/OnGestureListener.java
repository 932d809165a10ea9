/*
 * Receives drag deltas, fling start points and velocities, and scale factors around a focus point.
 */
package com.ixleza.client.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
