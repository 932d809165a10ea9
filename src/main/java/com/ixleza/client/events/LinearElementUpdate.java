package com.ixleza.client.events;

import android.support.v4.app.Fragment;

import com.ixleza.client.pagedgrid.Item;

// event sent when linear element is updated.
public class LinearElementUpdate {
    /**
     * Public field with no constructor, so it stays null unless the sender assigns it.
     */
    public Item itemToUpdate;
    /** The page the edit dialog was opened from: only it takes the update. */
    public Fragment target;
}
