/*
 * Shows a column of icons given as theme attribute ids, resolving each one to a drawable for the
 * current theme. An indicator view in each row is pinned to the left or right edge of the row. The
 * side comes from isAlignLeft, which is set from the alignment passed in and later by
 * setAlignment. updateItem swaps one icon and redraws the list.
 */
package com.ixleza.client.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixleza.client.R;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;

import java.util.ArrayList;

public class SideListAdapter extends ArrayAdapter<Integer> {
    private Context context;
    /**
     * Theme attribute ids, not drawable ids; this is the same list the base adapter holds, so a
     * change made by updateItem is what the list reads.
     */
    private ArrayList<Integer> items;
    private int layoutResourceId;
    private boolean isAlignLeft;
    String prefix;

    public SideListAdapter(Context context, int layoutResourceId, ArrayList<Integer> items, int alignment) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.items = items;
        this.layoutResourceId = layoutResourceId;
        // Left alignment applies only when the value equals ALIGN_PARENT_LEFT; any other value,
        // e.g. ALIGN_PARENT_RIGHT, puts the indicator on the right.
        this.isAlignLeft = alignment == RelativeLayout.ALIGN_PARENT_LEFT;
        prefix = ThemeUtils.getIconPrefix(PreferencesUtils.getInstance(context));
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SideListlHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new SideListlHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.indicator = convertView.findViewById(R.id.indicator);

            convertView.setTag(holder);
        } else {
            holder = (SideListlHolder) convertView.getTag();
        }
        // Resolved on every bind, so the drawable follows the theme active when the row is shown.
        int id = ThemeUtils.resolveAttr(items.get(position), context);
        Drawable drawable = context.getResources().getDrawable(id);

        holder.icon.setImageDrawable(drawable);
        // RelativeLayout treats a rule value of 0 as unset, so both rules are written each time to
        // clear whichever side a reused row had before; e.g. left gives ALIGN_PARENT_LEFT TRUE and
        // ALIGN_PARENT_RIGHT 0.
        int alignLeft;
        int alignRight;
        if (isAlignLeft) {
            alignRight = 0;
            alignLeft = RelativeLayout.TRUE;
        } else {
            alignLeft = 0;
            alignRight = RelativeLayout.TRUE;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.indicator.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, alignRight);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, alignLeft);

        holder.indicator.setLayoutParams(params);

        return convertView;
    }

    /**
     * Replaces the attribute id at one position; notifyDataSetChanged makes the list rebind so the
     * new icon appears.
     */
    public void updateItem(int icon, int position) {
        items.set(position, icon);
        notifyDataSetChanged();
    }

    public void setAlignment(int alignment) {
        // Only changes the flag; rows pick it up the next time they are bound.
        this.isAlignLeft = alignment == RelativeLayout.ALIGN_PARENT_RIGHT;
    }

    static class SideListlHolder {
        ImageView icon;
        View indicator;
    }
}
