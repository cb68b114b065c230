/*
 * Search-result section for locations, built on a database cursor. A click posts an ItemClick
 * event carrying the item for a subscriber to handle.
 */
package com.sydato.android.app.guide.module.map.search;

import android.database.Cursor;

import com.sydato.android.app.choice.CursorSectionData;
import com.sydato.android.app.choice.MultipleChoiceView;
import com.sydato.android.event.Event;

public class LocationSectionData extends CursorSectionData<LocationSectionData.Item> implements MultipleChoiceView.ContentData<LocationSectionData.Item> {

    @Override
    public void onItemClick(final LocationSectionData.Item item) {
        new LocationSectionData.ItemClick(item).post();
    }

    @Override
    public LocationSectionData.Item cursorToItem(final Cursor c) {
                return new LocationSectionData.Item(c);
    }

    public static class Item extends MapSearchDataItem {

        /**
         * Reads column 0 from the shared cursor on every call, so the result is from whatever row
         * the cursor is on now. PoiSectionData.Item and EventSectionData.Item instead copy their
         * id when built.
         */
        public int getLocationId() {
            return getCursor().getInt(0);
        }

        protected Item(final Cursor c) {
            super(c);
        }

    }

    public static class ItemClick extends Event {

        public final LocationSectionData.Item item;

        public ItemClick(final LocationSectionData.Item item) {
            this.item = item;
        }

    }

    public LocationSectionData(Cursor c) {
        super(c);
    }

}
