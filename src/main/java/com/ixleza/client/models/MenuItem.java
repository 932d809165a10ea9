package com.ixleza.client.models;

/**
 * A row of a menu or a language list: its text, the theme attribute of its icon, and for
 * languages the keyboard's code.
 */
public class MenuItem {
    private int resource;
    private String text;
    private String code;

    public MenuItem() {
    }

    /**
     * @param resource theme attribute (e.g. R.attr.settingsIcon) resolved to the row's icon
     */
    public MenuItem(int resource, String text) {
        this.resource = resource;
        this.text = text;
    }

    public int getResource() {
        return resource;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
