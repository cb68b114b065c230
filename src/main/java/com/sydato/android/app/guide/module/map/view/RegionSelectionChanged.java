/*
 * Selection event subclass distinguished only by its type; construction, including the database
 * lookup, is the parent's.
 */
package com.sydato.android.app.guide.module.map.view;

import android.content.Context;

import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideRegion;

public class RegionSelectionChanged extends RegionSelectionEvent {
    public RegionSelectionChanged(GuideRegion region, DaoSession session, Context context) {
        super(region, session, context);
    }
}
