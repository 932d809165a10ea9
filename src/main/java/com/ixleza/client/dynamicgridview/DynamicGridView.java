package com.ixleza.client.dynamicgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixleza.client.R;

import java.util.ArrayList;

/**
 * GridView with an edit mode in which dragging a finger from a cell over other cells moves that
 * item along through the adapter (swapping it with each cell passed), plus pinch to resize the
 * cells outside edit mode. The adapter must implement DynamicGridAdapterInterface.
 */
public class DynamicGridView extends GridView {

    private static final long DOUBLE_CLICK_TIME = 300;

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDoubleClickListener {
        void doubleClick(Object item, View child, int position, long id);
    }

    public interface OnItemTouchListener {
        boolean onItemTouch(MotionEvent event, Object item);
    }

    public interface OnScaleEndListener {
        void onScaleEnd();
    }

    private OnDropListener mDropListener;
    private OnDoubleClickListener mDoubleClickListener;
    private OnItemTouchListener mItemTouchListener;
    private OnScaleEndListener mScaleEndListener;

    private boolean mEditMode;
    private boolean mScaling;
    private boolean mUndoSupportEnabled;
    private int mBiggestChildSize;

    private int mDragPosition = INVALID_POSITION;
    private Object mTouchedItem;
    /** Swaps {from, to} of the current drag, and of the last drop for undo. */
    private ArrayList<int[]> mSwaps = new ArrayList<int[]>();
    private ArrayList<int[]> mLastSwaps;
    private int mLastTapPosition = INVALID_POSITION;
    private long mLastTapTime;

    private final ScaleGestureDetector mScaleDetector;

    public DynamicGridView(Context context) {
        this(context, null);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBiggestChildSize = getNormalChildSize();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mScaling = !mEditMode;
                return mScaling;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Cells may shrink to half and grow to twice the normal size.
                int normal = getNormalChildSize();
                float size = mBiggestChildSize * detector.getScaleFactor();
                mBiggestChildSize = (int) Math.max(normal / 2, Math.min(normal * 2, size));
                invalidateViews();
                return true;
            }
        });
        mScaleDetector.setQuickScaleEnabled(false);
    }

    /**
     * The listener hears long presses outside edit mode only; in edit mode a long press is part of
     * a drag and is consumed.
     */
    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return mEditMode || listener.onItemLongClick(parent, view, position, id);
            }
        });
    }

    /** The size from the resources; smaller cells drop their labels. */
    public int getNormalChildSize() {
        return (int) getResources().getDimension(R.dimen.grid);
    }

    public int getBiggestChildSize() {
        return mBiggestChildSize;
    }

    public void setBiggestChildSize(int size) {
        mBiggestChildSize = size;
    }

    /** True from the start of a pinch until its last finger is lifted. */
    public boolean isScaleModeEnabled() {
        return mScaling;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void startEditMode() {
        mEditMode = true;
    }

    public void stopEditMode() {
        mEditMode = false;
        mDragPosition = INVALID_POSITION;
    }

    public void setUndoSupportEnabled(boolean enabled) {
        mUndoSupportEnabled = enabled;
    }

    /**
     * Puts back the swaps of the last drop. Returns false when there is nothing to undo.
     */
    public boolean undoLastModification() {
        if (mLastSwaps == null || mLastSwaps.isEmpty()) {
            return false;
        }
        for (int i = mLastSwaps.size() - 1; i >= 0; i--) {
            getDynamicAdapter().reorderItems(mLastSwaps.get(i)[1], mLastSwaps.get(i)[0]);
        }
        mLastSwaps = null;
        return true;
    }

    public void setOnDropListener(OnDropListener listener) {
        mDropListener = listener;
    }

    /** Double clicks are reported in edit mode, where single clicks do nothing. */
    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    /** Gets every touch event of a gesture that started on an item, with that item. */
    public void setOnItemTouchListener(OnItemTouchListener listener) {
        mItemTouchListener = listener;
    }

    public void setOnScaleEndListener(OnScaleEndListener listener) {
        mScaleEndListener = listener;
    }

    private DynamicGridAdapterInterface getDynamicAdapter() {
        return (DynamicGridAdapterInterface) getAdapter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());

        if (mScaling) {
            // A pinch is neither a scroll nor a click of the grid.
            cancelGridTouch(ev);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mScaling = false;
                // Posted, since the listener may replace this view while it handles the event.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mScaleEndListener != null) {
                            mScaleEndListener.onScaleEnd();
                        }
                    }
                });
            }
            return true;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            mDragPosition = position;
            mTouchedItem = position != INVALID_POSITION ? getItemAtPosition(position) : null;
            mSwaps = new ArrayList<int[]>();
        }
        if (mItemTouchListener != null && mTouchedItem != null && mItemTouchListener.onItemTouch(ev, mTouchedItem)) {
            return true;
        }

        if (mEditMode && mDragPosition != INVALID_POSITION) {
            if (action == MotionEvent.ACTION_MOVE) {
                if (position != INVALID_POSITION && position != mDragPosition) {
                    getDynamicAdapter().reorderItems(mDragPosition, position);
                    mSwaps.add(new int[]{mDragPosition, position});
                    mDragPosition = position;
                }
                return true;
            }
            if (action == MotionEvent.ACTION_UP && !mSwaps.isEmpty()) {
                mDragPosition = INVALID_POSITION;
                cancelGridTouch(ev);
                if (mUndoSupportEnabled) {
                    mLastSwaps = mSwaps;
                }
                if (mDropListener != null) {
                    mDropListener.onActionDrop();
                }
                return true;
            }
            if (action == MotionEvent.ACTION_UP && mDoubleClickListener != null && position != INVALID_POSITION) {
                if (position == mLastTapPosition && ev.getEventTime() - mLastTapTime < DOUBLE_CLICK_TIME) {
                    mLastTapPosition = INVALID_POSITION;
                    mDoubleClickListener.doubleClick(getItemAtPosition(position),
                            getChildAt(position - getFirstVisiblePosition()), position, getItemIdAtPosition(position));
                } else {
                    mLastTapPosition = position;
                    mLastTapTime = ev.getEventTime();
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    /** Ends the grid's own handling of this gesture (scroll, click, long press). */
    private void cancelGridTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
