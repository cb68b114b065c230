/*
 * Selection event variant told apart by type alone; the parent constructor loads the region's
 * links.
 */
package com.sydato.android.app.guide.module.map.view;

import android.content.Context;

import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideRegion;

public class RegionSelected extends RegionSelectionEvent {
    public RegionSelected(GuideRegion region, DaoSession session, Context context) {
        super(region, session, context);
    }
}
