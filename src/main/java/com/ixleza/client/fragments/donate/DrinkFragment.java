package com.ixleza.client.fragments.donate;

import android.widget.TabHost;

/**
 * The donate page after the cake: the same page with its own note.
 */
public class DrinkFragment extends CakeFragment {

    public DrinkFragment() {
    }

    public DrinkFragment(TabHost tabHost) {
        super(tabHost);
    }

    @Override
    protected String text() {
        return "And a drink to go with it. Thanks for staying with us!";
    }
}
