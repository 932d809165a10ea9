package com.ixleza.client.events;

import com.ixleza.client.pagedgrid.Item;

// event sent when linear element is updated.
public class LinearElementUpdate {
    /**
     * Public field with no constructor, so it stays null unless the sender assigns it.
     */
    public Item itemToUpdate;
}
