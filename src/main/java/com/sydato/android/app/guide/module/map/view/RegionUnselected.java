/*
 * Region event carrying only a Context, with no region data.
 */
package com.sydato.android.app.guide.module.map.view;

import android.content.Context;

public class RegionUnselected extends RegionEvent {
    public RegionUnselected(Context context) {
        super(context);
    }
}
