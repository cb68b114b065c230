/*
 * Row holder for menu entries. Selecting a row only toggles the visibility of its selection view.
 */
package com.sydato.android.app.guide.container.view;

import android.view.View;

import com.sydato.android.bundle.GuideBundle;

/**
 * Row holder for menu entries and the back row. The selection view shows only for the selected
 * entry.
 */
public class NonFolderItemView extends MenuItemView {

    @Override public void setSelected(boolean isSelected) {
        // INVISIBLE rather than GONE keeps the view's space, so rows do not shift when the
        // selection moves.
        selectionView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    public NonFolderItemView(View view, GuideBundle bundle) {
        super(view, bundle);
    }
}
