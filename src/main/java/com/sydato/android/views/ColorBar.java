/*
 * Custom view that paints one rectangle per stored colour, each taking an equal share of a length
 * the subclass picks. Colour changes invalidate the view. onDraw divides getBarLength() by the
 * colour count and asks getSection() for each rectangle, which uses the width and height saved by
 * onSizeChanged.
 */
package com.sydato.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar split into equal sections, one per colour. Subclasses say how long the bar is and where
 * each section lies.
 */
public abstract class ColorBar extends View {

    /**
     * Set by onSizeChanged for subclasses to use in getBarLength() and getSection(); both are 0
     * until the first size change.
     */
    protected int width;
    protected int height;

    private final List<Integer> colors = new ArrayList<Integer>();
    private final Paint paint = new Paint();

    public ColorBar(Context context) {
        super(context);
    }

    public ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addColor(int color) {
        colors.add(color);
        invalidate();
    }

    /**
     * Replaces the colours shown.
     */
    public void setColors(List<Integer> newColors) {
        colors.clear();
        if (newColors != null) {
            // Copies the elements, so later changes to the caller's list don't change the bar;
            // null empties it.
            colors.addAll(newColors);
        }
        invalidate();
    }

    protected abstract int getBarLength();

    protected abstract RectF getSection(int i, float sectionLength);

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors.isEmpty()) {
            return;
        }
        // Float division keeps the remainder: a length of 100 with 3 colours gives sections of
        // 33.33 each, not 33. The empty check above avoids dividing by zero.
        float sectionLength = (float) getBarLength() / colors.size();
        for (int i = 0; i < colors.size(); i++) {
            paint.setColor(colors.get(i));
            canvas.drawRect(getSection(i, sectionLength), paint);
        }
    }
}
