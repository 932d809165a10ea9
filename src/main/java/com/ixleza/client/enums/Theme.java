/*
 * Lists the app's color themes, each tying a style resource to a dark or light group, an icon
 * attribute and a display color name. The nested group holds a prefix string and a label shared by
 * all of its themes.
 */
package com.ixleza.client.enums;

import com.ixleza.client.R;

public enum Theme {
    /**
     * Color names repeat across groups, so "Blue" alone does not identify one constant; group plus
     * color name does.
     */
    DARK_BLACK(R.style.AppTheme_Dark_Black, Group.DARK, R.attr.d_black, "Black"),
    DARK_BLUE(R.style.AppTheme_Dark_Blue, Group.DARK, R.attr.d_blue, "Blue"),
    DARK_BROWN(R.style.AppTheme_Dark_Brown, Group.DARK, R.attr.d_brown, "Brown"),
    DARK_GREEN(R.style.AppTheme_Dark_Green, Group.DARK, R.attr.d_green, "Green"),
    DARK_ORANGE(R.style.AppTheme_Dark_Orange, Group.DARK, R.attr.d_orange, "Orange"),
    DARK_RED(R.style.AppTheme_Dark_Red, Group.DARK, R.attr.d_red, "Red"),
    LIGHT_WHITE(R.style.AppTheme_Light_White, Group.LIGHT, R.attr.l_white, "White"),
    LIGHT_BLUE(R.style.AppTheme_Light_Blue, Group.LIGHT, R.attr.l_blue, "Blue"),
    LIGHT_BROWN(R.style.AppTheme_Light_Brown, Group.LIGHT, R.attr.l_brown, "Brown"),
    LIGHT_GREEN(R.style.AppTheme_Light_Green, Group.LIGHT, R.attr.l_green, "Green"),
    LIGHT_ORANGE(R.style.AppTheme_Light_Orange, Group.LIGHT, R.attr.l_orange, "Orange"),
    LIGHT_RED(R.style.AppTheme_Light_Red, Group.LIGHT, R.attr.l_red, "Red");

    /**
     * Set once by the constructor and exposed only through getters.
     */
    private int resId;
    private Group group;
    private int iconAttr;
    private String colorName;

    Theme(int resId, Group group, int iconAttr, String colorName) {
        this.resId = resId;
        this.group = group;
        this.iconAttr = iconAttr;
        this.colorName = colorName;
    }

    public int getResId() {
        return resId;
    }

    public Group getGroup() {
        return group;
    }

    public int getIconAttr() {
        return iconAttr;
    }

    public String getColorName() {
        return colorName;
    }

    /**
     * Splits themes into dark and light, each with its own prefix and label.
     */
    public enum Group {
        DARK("w_", "Dark"),
        LIGHT("c_", "Light");

        private String prefix;
        /**
         * getName returns this label, such as "Dark", while the built-in name() still returns the
         * constant's identifier, "DARK".
         */
        private String name;

        Group(String prefix, String name) {
            this.prefix = prefix;
            this.name = name;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getName() {
            return name;
        }
    }

}
