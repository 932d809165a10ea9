/*
 * Renders the items of a reorderable grid as square cells with an image, an optional label, a
 * commercial lock badge and delete/restore buttons. getView binds each cell through a cached view
 * holder, choosing one of three things: a hidden placeholder for row-end items, a full-cell image
 * for website-type items, or an icon sized from the grid's current biggest child. Whether labels
 * show depends on the cell size, the item name and the "hide_text" preference read at
 * construction. Delete and restore clicks change the item and call notifyDataSetChanged, so the
 * grid rebinds with the new state.
 */
package com.ixleza.client.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.dynamicgridview.BaseDynamicGridAdapter;
import com.ixleza.client.dynamicgridview.DynamicGridView;
import com.ixleza.client.pagedgrid.Item;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.views.SquareGridViewItem;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import java.util.ArrayList;

public class GroupGridAdapter extends BaseDynamicGridAdapter {
	
	private FragmentActivity mActivity;
    /**
     * Normal cell size, read once from the grid at construction. getView compares the grid's
     * current biggest child size against it to choose an icon-only or an icon-with-label layout.
     */
    DynamicGridView mParent;
    int gridSize;
    /**
     * Icon edge length in pixels for full-size cells, taken from the standart_button_size
     * dimension.
     */
    int buttonSize;
    private final boolean mShowCommercialLock;

    /**
     * One shared listener for every lock badge. It keeps no per-item state, so every commercial
     * item opens the same subscription dialog in mActivity.
     */
    private View.OnClickListener mLockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SubscriptionDialog.showInActivity(mActivity);
        }
    };

    PreferencesUtils preferencesUtils;
    /**
     * Read from the "hide_text" preference only in the constructor. Being public, it can also be
     * set directly. getView checks it after every other label rule, so when true it hides all
     * labels.
     */
    public boolean hideText;

	/**
	 * The activity must be a FragmentActivity, because it is cast without a check. The raw value
	 * 50 is used for buttonSize only when the activity is null.
	 */
	public GroupGridAdapter(Activity fragmentActivity, ArrayList<Item> items, int columnCount, DynamicGridView parent) {
        super(fragmentActivity, items, columnCount);
        mActivity = (FragmentActivity) fragmentActivity;
        mParent = parent;
        gridSize = parent.getNormalChildSize();
        buttonSize = fragmentActivity !=null ? (int) fragmentActivity.getResources().getDimension(R.dimen.standart_button_size) : 50;
        preferencesUtils = PreferencesUtils.getInstance(fragmentActivity);
        hideText = preferencesUtils.getBoolean("hide_text", false);
        mShowCommercialLock = Helpers.showCommercialLock(fragmentActivity);
	}
	
    @Override
    public void setColumnCount(int columnCount) {
        super.setColumnCount(columnCount);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		// Items are the shared Item model, so the click listeners below change the same objects
		// the base adapter holds.
		Item item = (Item) getItem(position);
		GroupViewHolder holder = null;
		 
        // View-holder pattern: the child views are looked up once per inflated cell and reused
        // through the tag when the grid recycles it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_group_grid_item, parent, false);
            holder = new GroupViewHolder();
            holder.layout = (SquareGridViewItem) convertView.findViewById(R.id.layout);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.lock = (ImageView) convertView.findViewById(R.id.lock);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            holder.restore = (ImageView) convertView.findViewById(R.id.restore);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Read on every bind, so the layout follows the grid's current sizing rather than a value
        // fixed at construction.
        int size = mParent.getBiggestChildSize();

        // Row-end placeholders stay visible only in the first row while editing
        if ((!item.isEndOfTheRow() || item.isFirstRow()) && (!item.isEndOfTheRow() || mParent.isEditMode())) {
        	holder.container.setVisibility(View.VISIBLE);
        	holder.text.setVisibility(View.VISIBLE);
        	holder.image.setVisibility(View.VISIBLE);

        	// Website-type items fill the whole cell with no padding and never show a label.
        	if (item.getWorkspaceType().equals("url") || item.getWorkspaceType().equals("website") || item.getWorkspaceType().equals("websites")) {
        		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) holder.image.getLayoutParams();
        		params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        		params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        		holder.image.setPadding(0, 0, 0, 0);
        		holder.text.setVisibility(View.GONE);
        	} else {
        		if (item.getName() != null) {
	        		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) holder.image.getLayoutParams();

	        		// Smaller cells drop the label, and the icon takes 80% of the cell. For
	        		// example, a size of 150 gives 150 / 100 * 80 = 120 px. Otherwise the icon
	        		// uses the fixed buttonSize and the label is shown.
	        		if (size < gridSize) {
	        			holder.text.setVisibility(View.GONE);
	        			params.width = (int) ((float) size / 100 * 80);
	        			params.height = (int) ((float) size / 100 * 80);
	        		} else {
	        			holder.text.setVisibility(View.VISIBLE);
	        			params.width = buttonSize;
	        			params.height = buttonSize;
	        		}

	        		holder.text.setText(item.getName());
        		} else {
        			holder.text.setVisibility(View.GONE);
        		}
        	}

	        // Runs after the size branch so that an empty name hides the label even when the cell
	        // is large enough for it.
	        if (item.getName() == null || item.getName().equals("")) {
	        	holder.text.setVisibility(View.GONE);
	        }
	        
	        if (hideText) {
	        	holder.text.setVisibility(View.GONE);
	        }

        	holder.image.setImageDrawable(item.getDrawable());


            // A new listener is set on each bind, so a recycled cell always acts on the item it
            // currently shows.
            holder.delete.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
                    // Copies the base adapter's items and counts how many are already marked
                    // deleted.
                    ArrayList<Item> items = new ArrayList<>((ArrayList) getItems());
                    int deletedItemsSize = 0;
                    for (int i = 0; i < items.size(); i++){
                        if(items.get(i).isDeleted()){
                            deletedItemsSize++;
                        }
                    }
                    // Allows the delete only while at least two items are not deleted, so one
                    // always remains. With 5 items and 3 deleted, 3 < 4 and the delete goes ahead.
                    // With 4 already deleted, 4 < 4 fails and nothing changes.
                    if(deletedItemsSize < items.size() - 1) {
                        item.delete();
                        notifyDataSetChanged();
                    }
	    		}
			});

            holder.restore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.restore();
                    notifyDataSetChanged();
                }
            });
	    			  
			// Only commercial items change the lock here. Clicking the badge goes to
			// mLockListener.
			if(item.isCommercial()) {
                holder.lock.setVisibility(View.VISIBLE);
                holder.lock.setOnClickListener(mLockListener);
			}
						 
			// In edit mode each cell shows exactly one of delete or restore, depending on the
			// item's deleted flag. Outside edit mode both are hidden.
			if (mParent.isEditMode()) {
                if(item.isDeleted()) {
				    holder.restore.setVisibility(View.VISIBLE);
                    holder.delete.setVisibility(View.GONE);
                } else {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.restore.setVisibility(View.GONE);
                }
		    } else {
                holder.delete.setVisibility(View.GONE);
                holder.restore.setVisibility(View.GONE);
		    }

        } else {
        	// Hidden row-end placeholder: the cell keeps its slot in the grid but shows only a
        	// transparent background.
        	holder.layout.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        	holder.text.setVisibility(View.GONE);
        	holder.image.setVisibility(View.GONE);
        	holder.container.setVisibility(View.GONE);
        }
		
        return convertView;
	}

	private class GroupViewHolder {
		private SquareGridViewItem layout;
		private RelativeLayout container;
		private TextView text;
		private ImageView image;
		private ImageView delete;
        private ImageView restore;
		private ImageView lock;
	}
}
