/*
 * Immutable holder of one popup menu entry's title, icon and click listener, set once in the
 * constructor and read only through getters, with no checks on the values.
 */
package com.sydato.android.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a PopupMenu: a title, an icon and a click listener, any of which may be null.
 */
public class PopupMenuItem {

    private final String title;
    private final Drawable icon;
    private final View.OnClickListener listener;

    public PopupMenuItem(String title, Drawable icon, View.OnClickListener listener) {
        this.title = title;
        this.icon = icon;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
