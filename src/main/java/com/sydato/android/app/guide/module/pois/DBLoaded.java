/*
 * Event that carries the rank-sorted POI list from the background load to its subscribers.
 */
package com.sydato.android.app.guide.module.pois;

import com.sydato.android.event.Event;

import java.util.List;

public class DBLoaded extends Event {
    public final List<PoiItem> list;

    public DBLoaded(List<PoiItem> list) {
        this.list = list;
    }
}
