/*
 * Menu row holder for folders whose selection strip is painted the base theme color when selected
 * and a light grey when not.
 */
package com.sydato.android.app.guide.container.view;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.bundle.GuideBundle;

public class FolderItemView extends MenuItemView {

    /**
     * Parsed once for the class and used as the unselected strip color.
     */
    private static final int UNSELECTED = Color.parseColor("#bbbbbb");

    @Override public void setSelected(boolean isSelected) {
        Resources resources = selectionView.getContext().getResources();
        int color = isSelected ? resources.getColor(R.color.base) : UNSELECTED;
        selectionView.setBackgroundColor(color);
    }

    public FolderItemView(View view, GuideBundle bundle) {
        super(view, bundle);
    }
}
