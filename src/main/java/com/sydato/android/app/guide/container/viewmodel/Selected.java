/*
 * Holds a set of selected long ids together with the menu item currently selected, so both travel
 * as one value.
 */
package com.sydato.android.app.guide.container.viewmodel;

import com.sydato.android.guide.GuideMenuItem;

import java.util.Set;

public class Selected {
    public final Set<Long> selected;
    public final GuideMenuItem selectedItem;

    public Selected(Set<Long> selected, GuideMenuItem selectedItem) {
        this.selected = selected;
        this.selectedItem = selectedItem;
    }
}
