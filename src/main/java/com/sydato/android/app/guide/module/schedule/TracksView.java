/*
 * Paints each ImageView child of a container with a track color, cycling through the color list
 * when there are more children than colors.
 */
package com.sydato.android.app.guide.module.schedule;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class TracksView {
    private final ViewGroup container;

    public void showTracks(List<Integer> colors) {
        for (int i=0; i < container.getChildCount(); i++) {
            ImageView colorBlock = (ImageView) container.getChildAt(i);
            // With 3 colors and 5 children the indices are 0, 1, 2, 0, 1; an empty list paints 0,
            // which is transparent.
            int color = colors.isEmpty() ? 0 : colors.get(i % colors.size());
            colorBlock.setBackgroundColor(color);
            // Sets the child's image drawable to alpha 66 out of 255 over the colored background.
            colorBlock.getDrawable().setAlpha(66);
        }
    }

    public TracksView(ViewGroup container) {
        this.container = container;
    }
}
