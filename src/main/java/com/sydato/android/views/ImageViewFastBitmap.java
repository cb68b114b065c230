/*
 * Lets a bitmap be swapped in without a new layout pass. setImageBitmap raises a flag that makes
 * requestLayout return early, so any layout request the superclass makes while the image changes
 * is dropped, and the flag is lowered afterwards.
 */
package com.sydato.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewFastBitmap extends ImageView {

    private boolean suppressLayout = false;

    @SuppressWarnings("UnusedDeclaration")
    public ImageViewFastBitmap(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public ImageViewFastBitmap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public ImageViewFastBitmap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Set before the superclass call, because that call is where the layout request would come
        // from.
        suppressLayout = true;
        super.setImageBitmap(bm);
        suppressLayout = false;
    }

    @Override
    public void requestLayout() {
        if (suppressLayout) return;
        super.requestLayout();
    }
}
