/*
 * Base for search-result rows that keep the cursor they were made from. Titles come from column 1
 * on each call, and there is no subtitle by default.
 */
package com.sydato.android.app.guide.module.map.search;

import android.database.Cursor;

import com.sydato.android.app.choice.MultipleChoiceView;

public abstract class MapSearchDataItem implements MultipleChoiceView.Item {

    @Override
    public String getTitle() {
        return getCursor().getString(1);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean hasSubtitle() {
        return false;
    }

    protected Cursor getCursor() {
        return c;
    }

    protected MapSearchDataItem(final Cursor c) {
        this.c = c;
    }

    private final Cursor c;

}
