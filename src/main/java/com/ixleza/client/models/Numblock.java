package com.ixleza.client.models;

import java.util.ArrayList;

/**
 * A numblock page: its name (shown as a tab) and its keys.
 */
public class Numblock {
    private String name;
    private ArrayList<NumblockItem> elements = new ArrayList<NumblockItem>();

    public Numblock() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<NumblockItem> getElements() {
        return elements;
    }

    public void setElements(ArrayList<NumblockItem> elements) {
        this.elements = elements;
    }
}
