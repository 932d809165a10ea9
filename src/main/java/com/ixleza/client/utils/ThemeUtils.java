/*
 * Maps the saved theme name to a Theme, collects themes by group, and resolves theme attributes to
 * resource ids.
 */
package com.ixleza.client.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.ixleza.client.enums.Theme;

import java.util.ArrayList;

public class ThemeUtils {

    public static Theme getCurrentTheme(PreferencesUtils preferencesUtils) {
        String theme = preferencesUtils.getString(PreferencesUtils.THEME_KEY, Theme.LIGHT_WHITE.toString());
        return getThemeByName(theme);
    }

    public static Theme getThemeByName(String themeName) {
        Theme t;
        try {
            // valueOf needs the exact enum constant name; an unknown name falls back to
            // LIGHT_WHITE, which is also the default when no theme is saved.
            t = Theme.valueOf(themeName);
        } catch (IllegalArgumentException e) {
            t = Theme.LIGHT_WHITE;
        }
        return t;
    }

    public static ArrayList<Theme> getThemesByGroup(Theme.Group g) {
        ArrayList<Theme> themes = new ArrayList<>();
        // Keeps the declaration order of Theme.values().
        for (Theme t : Theme.values()) {
            if (t.getGroup() == g) themes.add(t);
        }
        return themes;
    }

    public static String getIconPrefix(PreferencesUtils preferencesUtils) {
        Theme theme = getCurrentTheme(preferencesUtils);
        return theme.getGroup().getPrefix();
    }

    public static int resolveAttr(int attr, Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // With resolveRefs true, references are followed to the final value; resourceId stays 0
        // when the attribute is not found.
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }
}
