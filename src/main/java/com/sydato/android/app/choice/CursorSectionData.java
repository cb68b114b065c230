/*
 * Exposes a cursor as section data, turning the row at a position into a value through the
 * subclass's cursorToItem.
 */
package com.sydato.android.app.choice;

import android.database.Cursor;

public abstract class CursorSectionData<V> implements SectionAdapter.SectionData<V> {

    private final Cursor cursor;

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    /**
     * Moves the shared cursor before converting, so each call leaves it on the last requested row.
     */
    @Override
    public V getItem(int position) {
        cursor.moveToPosition(position);
        return cursorToItem(cursor);
    }

    public abstract V cursorToItem(Cursor cursor);

    public CursorSectionData(Cursor cursor) {
        this.cursor = cursor;
    }
}
