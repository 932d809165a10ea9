package com.ixleza.client.events;

import com.ixleza.client.pagedgrid.Item;

// event sent when button element is updated.
public class CustomElementUpdate {
    /**
     * Public field with no constructor, so it stays null unless the sender assigns it.
     */
    public Item itemToUpdate;
}
