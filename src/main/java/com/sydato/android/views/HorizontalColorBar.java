package com.sydato.android.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Color bar that colors its sections horizontally.
 *
 * The length is the view width. getSection() returns the rectangle of the section at the
 * given position, spanning the full height.
 *
 */
public class HorizontalColorBar extends ColorBar {

   /* ********************************************************
    *
    * CONSTRUCTORS
    *
    * ********************************************************/

    @SuppressWarnings("UnusedDeclaration")
    public HorizontalColorBar(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public HorizontalColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public HorizontalColorBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

   /* ********************************************************
    *
    * OVERRIDE METHODS
    *
    * ********************************************************/

    @Override
    protected int getBarLength() {
        // The bar runs along the x axis, so its length is the view width.
        return width;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected RectF getSection(int i, float sectionLength) {
        // left, top, right, bottom
        float sectionX = (i * sectionLength);
        // Sections are laid end to end from the left edge. With sectionLength 30, section 2 spans
        // x 60 to 90 over the full height.
        return new RectF(sectionX, 0, sectionX + sectionLength, height);
    }
}
