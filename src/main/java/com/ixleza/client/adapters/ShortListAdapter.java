/*
 * Lists programs, each row showing the program's name and an icon. The icon is the program's
 * in-memory drawable if it has one; otherwise ImageLoader loads the image named for the current
 * theme prefix. Rows reuse recycled views through a holder kept in the view's tag.
 */
package com.ixleza.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.models.Program;
import com.ixleza.client.utils.ImageLoader;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;

import java.util.ArrayList;

public class ShortListAdapter extends ArrayAdapter<Program> {

    private ArrayList<Program> items;
    private int layoutResourceId;
    public ImageLoader imageLoader;
    /**
     * Read once in the constructor, so rows keep the icon set of the theme that was active when
     * the adapter was created.
     */
    String prefix;

    public ShortListAdapter(Context context, int layoutResourceId,
                            ArrayList<Program> data) {
        super(context, layoutResourceId, data);
        // The same list passed to the base adapter; getView reads positions from it directly.
        this.items = data;
        this.layoutResourceId = layoutResourceId;
        prefix = ThemeUtils.getIconPrefix(PreferencesUtils.getInstance(context));
        imageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SideListlHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new SideListlHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (SideListlHolder) convertView.getTag();
        }

        Program program = items.get(position);
        // A program without a drawable falls back to loading: prefix "c_" picks getcIconName, and
        // any other prefix picks getwIconName.
        if (program.getIcon() == null) {
            String url;
            if (prefix.equals("c_")) {
                url = program.getcIconName();
            } else {
                url = program.getwIconName();
            }
            imageLoader.DisplayImage(url, holder.image, true);
        } else {
            holder.image.setImageDrawable(program.getIcon());
        }
        holder.text.setText(program.getName());
        return convertView;
    }

    static class SideListlHolder {
        ImageView image;
        TextView text;
    }
}
