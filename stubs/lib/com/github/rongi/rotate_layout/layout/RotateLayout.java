// Stand-in for the rotate-layout library's RotateLayout: a container that shows its one child
// turned by 0, 90, 180 or 270 degrees. At 90/270 the child gets the height as its width and the
// width as its height; drawing turns the canvas about the centre and touches are turned back
// into the child's coordinates.
package com.github.rongi.rotate_layout.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class RotateLayout extends ViewGroup {
    private int angle;

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getAngle() {
        return angle;
    }

    /** The angle is taken modulo 360 and rounded down to a multiple of 90. */
    public void setAngle(int angle) {
        int a = ((angle % 360 + 360) % 360) / 90 * 90;
        if (a != this.angle) {
            this.angle = a;
            requestLayout();
            invalidate();
        }
    }

    private boolean isTurned() {
        return angle % 180 != 0;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        View child = getChildAt(0);
        if (child == null || child.getVisibility() == GONE) {
            setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
            return;
        }
        LayoutParams lp = child.getLayoutParams();
        int childW = isTurned() ? heightSpec : widthSpec;
        int childH = isTurned() ? widthSpec : heightSpec;
        child.measure(getChildMeasureSpec(childW, 0, lp.width), getChildMeasureSpec(childH, 0, lp.height));
        int w = isTurned() ? child.getMeasuredHeight() : child.getMeasuredWidth();
        int h = isTurned() ? child.getMeasuredWidth() : child.getMeasuredHeight();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child == null) return;
        // Centred, so that turning about the centre brings the child onto this view's area.
        int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
        int left = (r - l - cw) / 2, top = (b - t - ch) / 2;
        child.layout(left, top, left + cw, top + ch);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (angle == 0) return super.dispatchTouchEvent(event);
        Matrix back = new Matrix();
        back.setRotate(-angle, getWidth() / 2f, getHeight() / 2f);
        MotionEvent turned = MotionEvent.obtain(event);
        turned.transform(back);
        boolean handled = super.dispatchTouchEvent(turned);
        turned.recycle();
        return handled;
    }
}
