package com.ixleza.client.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixleza.client.photoview.gestures.GestureDetector;
import com.ixleza.client.photoview.gestures.OnGestureListener;
import com.ixleza.client.photoview.gestures.ScaleDragGestureDetector;

/**
 * Pinch to zoom (1x to 4x) and drag to pan an ImageView's picture through its image matrix. The
 * picture is first fitted and centred in the view; update() does that again for a new picture.
 */
public class PhotoViewAttacher implements OnGestureListener, View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MAX_SCALE = 4f;

    private final ImageView mImageView;
    private final GestureDetector mGestureDetector;
    /** Fits the picture into the view. */
    private final Matrix mBaseMatrix = new Matrix();
    /** The user's zoom and pan on top of the base matrix. */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mGestureDetector = new ScaleDragGestureDetector(imageView.getContext());
        mGestureDetector.setOnGestureListener(this);
        update();
    }

    /**
     * Fits the current picture into the view and drops any zoom and pan.
     */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int width = mImageView.getWidth(), height = mImageView.getHeight();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && width > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While zoomed, the parent must not take the drag for itself.
        if (v.getParent() != null && (getScale() > 1f || mGestureDetector.isScaling())) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        apply();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // The picture stops where the finger leaves it.
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, scaleFactor));
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Keeps the picture centred along a side where it is smaller than the view and its edges at
     * the view's edges along a side where it is bigger, then shows it.
     */
    private void apply() {
        Drawable d = mImageView.getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && mImageView.getWidth() > 0) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(mRect);
            float dx = shift(mRect.left, mRect.right, mImageView.getWidth());
            float dy = shift(mRect.top, mRect.bottom, mImageView.getHeight());
            mSuppMatrix.postTranslate(dx, dy);
            mDrawMatrix.postTranslate(dx, dy);
        } else {
            mDrawMatrix.reset();
        }
        mImageView.setImageMatrix(mDrawMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
