/*
 * Supplies a fixed navigation menu to a list view. The constructor builds fourteen label-and-icon
 * entries. Each row shows its label with underscores turned into spaces, beside an icon whose
 * theme attribute is resolved against the current theme. Rows reuse recycled views through a
 * holder kept in the view's tag, so each view is inflated once and its children are looked up
 * once.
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
import com.ixleza.client.models.MenuItem;
import com.ixleza.client.utils.ThemeUtils;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

    private int layoutResourceId;
    /**
     * Fixed entries built by getItems in the constructor; getView and getCount read this list
     * rather than the list held by the ArrayAdapter base, which stays empty because super is given
     * no data.
     */
    private ArrayList<MenuItem> items;

    public MenuAdapter(Context context, int resource) {
        super(context, resource);
        layoutResourceId = resource;
        items = getItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenulHolder holder;
        // A null convertView means no recycled row is available, so only then is the layout
        // inflated and a holder created; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new MenulHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (MenulHolder) convertView.getTag();
        }

        MenuItem item = items.get(position);
        String text = item.getText();
        // replaceAll takes a regex, but '_' has no special meaning in one, so every underscore
        // becomes a space, e.g. "Print_Screen" would show as "Print Screen".
        text = text.replaceAll("_", " ");
        holder.text.setText(text);
        // getResource holds a theme attribute (R.attr...), not a drawable, so resolveAttr first
        // maps it to the drawable resource id of the active theme.
        holder.icon.setImageResource(ThemeUtils.resolveAttr(item.getResource(), getContext()));

        return convertView;
    }

    @Override
    public int getCount() {
        // The count comes from the local list, so the view shows all fourteen entries even though
        // the base adapter holds none.
        return items.size();
    }

    /**
     * Insertion order is display order: position 0 in getView is "Left/Right Hand" and position 13
     * is "Feedback".
     */
    private ArrayList<MenuItem> getItems() {
        ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        MenuItem selectHand = new MenuItem(R.attr.handRightIcon, "Left/Right Hand");
        items.add(selectHand);
        MenuItem settings = new MenuItem(R.attr.settingsIcon, "Settings");
        items.add(settings);
        MenuItem programs = new MenuItem(R.attr.programsIcon, "Remotes");
        items.add(programs);
        MenuItem keyboard = new MenuItem(R.attr.keyboardIcon, "Keyboard");
        items.add(keyboard);
        MenuItem mouse = new MenuItem(R.attr.mouseIcon, "Mouse");
        items.add(mouse);
        MenuItem numBlock = new MenuItem(R.attr.numBlockIcon, "NumBlock");
        items.add(numBlock);
        MenuItem checkColor = new MenuItem(R.attr.colorIcon, "Check Color");
        items.add(checkColor);
        MenuItem screenShot = new MenuItem(R.attr.printScreenIcon, "Print Screen");
        items.add(screenShot);
        MenuItem clock = new MenuItem(R.attr.clockIcon, "Clock & StopWatch");
        items.add(clock);
        MenuItem calendar = new MenuItem(R.attr.calendarIcon, "Calendar");
        items.add(calendar);
        MenuItem websites = new MenuItem(R.attr.globeIcon, "Websites");
        items.add(websites);
        MenuItem help = new MenuItem(R.attr.helpIcon, "Help");
        items.add(help);

        MenuItem donate = new MenuItem(R.attr.donateIcon, "Thanks");
        items.add(donate);
        MenuItem feedback = new MenuItem(R.attr.feedbackIcon, "Feedback");
        items.add(feedback);
        return items;
    }

    /**
     * Caches the row's two child views so findViewById runs only when a row is first inflated.
     */
    private static class MenulHolder {
        ImageView icon;
        TextView text;
    }
}
