/*
 * Region event whose RegionSelection is built during construction, so creating the event queries
 * the database on the calling thread.
 */
package com.sydato.android.app.guide.module.map.view;

import android.content.Context;

import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideRegion;

public class RegionSelectionEvent extends RegionEvent {
    public final RegionSelection regionSelection;

    public RegionSelectionEvent(GuideRegion region, DaoSession session, Context context) {
        super(context);
        this.regionSelection = new RegionSelection(region, session);
    }
}
