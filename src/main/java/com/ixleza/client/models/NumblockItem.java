package com.ixleza.client.models;

/**
 * One key of a numblock page. It is read from the same columns and options as a keyboard key and
 * picks its per-OS data, icon and hidden flag the same way.
 */
public class NumblockItem extends KeyboardItem {

    public NumblockItem() {
    }
}
