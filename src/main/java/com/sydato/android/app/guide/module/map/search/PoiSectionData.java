/*
 * Search-result section for points of interest, built on a database cursor. Each row becomes an
 * Item whose poi id is read once from column 0. A click posts an ItemClick event carrying the item
 * for a subscriber to handle.
 */
package com.sydato.android.app.guide.module.map.search;

import android.database.Cursor;

import com.sydato.android.app.choice.CursorSectionData;
import com.sydato.android.app.choice.MultipleChoiceView;
import com.sydato.android.event.Event;

public class PoiSectionData extends CursorSectionData<PoiSectionData.Item> implements MultipleChoiceView.ContentData<PoiSectionData.Item> {

    @Override
    public void onItemClick(final PoiSectionData.Item item) {
        new ItemClick(item).post();
    }

    @Override
    public PoiSectionData.Item cursorToItem(final Cursor c) {
        return new Item(c);
    }

    public static class Item extends MapSearchDataItem {

        public final int poiId;

        protected Item(final Cursor c) {
            super(c);
            // Copied when the item is built, so it stays fixed even if the cursor moves later.
            poiId = c.getInt(0);
        }
    }

    public static class ItemClick extends Event {

        public final Item item;

        public ItemClick(final Item item) {
            this.item = item;
        }

    }

    @SuppressWarnings("UnusedDeclaration")
    public PoiSectionData(Cursor c) {
        super(c);
    }

}
