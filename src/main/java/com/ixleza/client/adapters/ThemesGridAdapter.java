/*
 * Fills a grid with theme choices, showing each theme's icon attribute resolved against the
 * current theme and giving the selected theme a border background. The adapter starts empty, and
 * themes are added through ArrayAdapter's add methods.
 */
package com.ixleza.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ixleza.client.R;
import com.ixleza.client.enums.Theme;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;

public class ThemesGridAdapter extends ArrayAdapter<Theme> {
    private PreferencesUtils preferencesUtils;

    public ThemesGridAdapter(Context context) {
        super(context, R.layout.color_scheme_grid_item);
        preferencesUtils = PreferencesUtils.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.color_scheme_grid_item, parent, false);
        }

        Theme theme = getItem(position);
        ImageView icon = (ImageView) v.findViewById(R.id.scheme_image);
        icon.setImageResource(ThemeUtils.resolveAttr(theme.getIconAttr(), getContext()));
        // The selected theme is read from preferences on every bind, so after a change, a redraw
        // moves the border.
        Theme selected = ThemeUtils.getCurrentTheme(preferencesUtils);
        if (selected == theme) {
            v.setBackgroundResource(ThemeUtils.resolveAttr(R.attr.schemeBorder, getContext()));
        } else {
            // Cleared for unselected items because a reused view may still carry the border.
            v.setBackground(null);
        }
        return v;
    }
}
