/*
 * Specializes the generic map view for guide regions; its constructors pass straight to the
 * parent, and the selection marker comes from the app's pin drawable resource.
 */
package com.sydato.android.app.guide.module.map.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.guide.GuideRegion;

public class IndoorMapView extends MapView<GuideRegion> {
    public IndoorMapView(Context context) {
        super(context);
    }

    public IndoorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndoorMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Drawable getSelectedPinDrawable() {
        return getResources().getDrawable(R.drawable.pin);
    }
}
