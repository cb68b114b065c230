/*
 * Measures to the offered width and to a height derived from that width alone; the height spec is
 * ignored.
 */
package com.sydato.android.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * One banner image of a BannerView. Its height follows its width at a 7:12 ratio.
 */
public class _BannerView extends ImageView {

    private static final float HEIGHT_MULTIPLIER = 0.58333F;

    public _BannerView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The cast truncates: width 720 gives 419.9976, so 419.
        setMeasuredDimension(width, (int) (width * HEIGHT_MULTIPLIER));
    }
}
