/*
 * Shows the layout variants offered for the device's screen size class as a list of theme-resolved
 * images and stores the chosen one under the "display" preference. onCreate decides once whether
 * the commercial lock applies; onCreateView then loads the saved key, builds the adapter from
 * Displays.getDisplayVariants and attaches the tap handler. A tap either opens the subscription
 * dialog or saves the key, moves the highlight in DisplaysAdapter and posts a ThemeChangedEvent.
 * DisplaysAdapter and the item listener share the active key, which must be updated before the
 * list is redrawn.
 */
package com.ixleza.client.fragments.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixleza.client.R;
import com.ixleza.client.events.ThemeChangedEvent;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import de.greenrobot.event.EventBus;

public class DisplayFragment extends Fragment {
    View layout;
    PreferencesUtils preferencesUtils;
    /**
     * Assigned only in onCreate, so a change in subscription state is seen by the tap handler only
     * after the fragment is created again.
     */
    private boolean mShowCommercialLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommercialLock = Helpers.showCommercialLock(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_settings_display, container, false);
        preferencesUtils = PreferencesUtils.getInstance(getActivity());
        // The default "1" is the key of the first variant in every size class, so with nothing
        // saved the first row is highlighted.
        final String activeKey = preferencesUtils.getString("display", "1");
        final ListView listView = (ListView)layout.findViewById(R.id.display_list);
        // Only the size bits of screenLayout decide the list, so orientation and other layout
        // flags do not change what is offered.
        Displays[] displays = Displays.getDisplayVariants(getResources().getConfiguration().screenLayout);
        final DisplaysAdapter displaysAdapter = new DisplaysAdapter(getActivity(), displays, activeKey);
        listView.setAdapter(displaysAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While locked, taps never change the saved key or the highlight; they only offer
                // the subscription.
                if(mShowCommercialLock){
                    SubscriptionDialog.showInActivity(getActivity());
                }
                else {
                    Displays display = (Displays) listView.getItemAtPosition(position);
                    preferencesUtils.savePreferences("display", display.key);
                    // setActiveKey does not redraw by itself, so notifyDataSetChanged must follow
                    // it for getView to move the border to the tapped row.
                    displaysAdapter.setActiveKey(display.key);
                    displaysAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new ThemeChangedEvent());
                }
            }
        });

        return layout;
    }

    private class DisplaysAdapter extends ArrayAdapter<Displays> {
        /**
         * The same array handed to the superclass; getView indexes it directly by list position.
         */
        private Displays[] mDisplays;
        private String mActiveKey;

        public DisplaysAdapter(Context context, Displays[] objects, String activeKey) {
            super(context, R.layout.list_item_display, objects);
            mDisplays = objects;
            mActiveKey = activeKey;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item_display, parent, false);
            }

            // The row image comes from a theme attribute, so it follows the current theme rather
            // than a fixed drawable.
            Displays display = mDisplays[position];
            int drawableId = ThemeUtils.resolveAttr(display.drawableAttr, getContext());
            ImageView imageView = (ImageView)rowView.findViewById(R.id.display_image);
            imageView.setImageResource(drawableId);

            // If the saved key has no variant in this size class, for example "3_left" on a large
            // screen, no row gets the border.
            if (display.key.equals(mActiveKey)) {
                imageView.setBackgroundResource(ThemeUtils.resolveAttr(R.attr.schemeBorder, getContext()));
            } else {
                // Recycled rows may still carry the border from an earlier position, so non-active
                // rows must clear it explicitly.
                imageView.setBackground(null);
            }

            return rowView;
        }

        public void setActiveKey(String activeKey) {
            mActiveKey = activeKey;
        }
    }

    /**
     * Each constant pairs a theme attribute for its preview image with the key that is saved; keys
     * repeat across size classes, so one saved value such as "2_vertical" selects the matching
     * variant on either tablet size.
     */
    private enum Displays {
        SCHEME_05IN (R.attr.display_05in, "1"),

        SCHEME_07IN_1 (R.attr.display_07in_a, "1"),
        SCHEME_07IN_2_V (R.attr.display_07in_b, "2_vertical"),
        SCHEME_07IN_2_H (R.attr.display_07in_c, "2_horizontal"),

        SCHEME_10IN_1 (R.attr.display_10in_a, "1"),
        SCHEME_10IN_2_V (R.attr.display_10in_b, "2_vertical"),
        SCHEME_10IN_2_H (R.attr.display_10in_c, "2_horizontal"),
        SCHEME_10IN_3_L (R.attr.display_10in_d, "3_left"),
        SCHEME_10IN_3_R (R.attr.display_10in_e, "3_right"),
        SCHEME_10IN_3_T (R.attr.display_10in_f, "3_top"),
        SCHEME_10IN_3_B (R.attr.display_10in_g, "3_bottom"),
        SCHEME_10IN_4 (R.attr.display_10in_h, "4");

        private int drawableAttr;
        private String key;

        Displays(int drawableAttr, String key) {
            this.drawableAttr = drawableAttr;
            this.key = key;
        }

        // Layout variants offered for the device's screen size class
        private static Displays[] getDisplayVariants(int screenLayout) {
            Displays[] displays;
            // For example a screen reporting SCREENLAYOUT_SIZE_XLARGE gets eight variants, LARGE
            // gets three, and SMALL, NORMAL or an undefined size falls to the default with the
            // single SCHEME_05IN entry.
            switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    displays = new Displays[] { SCHEME_07IN_1, SCHEME_07IN_2_V, SCHEME_07IN_2_H };
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    displays = new Displays[] { SCHEME_10IN_1, SCHEME_10IN_2_V, SCHEME_10IN_2_H,
                            SCHEME_10IN_3_L, SCHEME_10IN_3_R, SCHEME_10IN_3_T, SCHEME_10IN_3_B,
                            SCHEME_10IN_4 };
                    break;
                default:
                    displays = new Displays[] { SCHEME_05IN };
            }
            return displays;
        }
    }
}
