package com.ixleza.client.dynamicgridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for DynamicGridView over its own copy of the items, so the order the user drags into
 * is what getItems returns.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

    private final Context mContext;
    private final ArrayList<Object> mItems = new ArrayList<Object>();
    private int mColumnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
        set(items);
    }

    /**
     * Replaces the items; the caller notifies the grid.
     */
    public void set(List<?> items) {
        mItems.clear();
        mItems.addAll(items);
    }

    public List<?> getItems() {
        return mItems;
    }

    public Context getContext() {
        return mContext;
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    /**
     * Swaps the two items and redraws the grid.
     */
    @Override
    public void reorderItems(int item1, int item2) {
        if (item1 < mItems.size() && item2 < mItems.size()) {
            Collections.swap(mItems, item1, item2);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
