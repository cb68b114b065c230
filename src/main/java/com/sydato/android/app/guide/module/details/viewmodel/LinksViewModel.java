/*
 * Links section row holding the parsed link categories under the shared header. The list starts
 * empty, so it is non-null before the first update. setDetails swaps in the whole list and
 * notifies observers.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import java.util.ArrayList;
import java.util.List;

public class LinksViewModel extends DetailsItemViewModel {
    private List<LinkCategory> linkCategories;
    private final DetailsHeaderViewModel header;

    public LinksViewModel(DetailsHeaderViewModel header) {
        this.header = header;
        linkCategories = new ArrayList<>();
    }

    @Override
    public DetailsHeaderViewModel getHeader() {
        return header;
    }

    @Override
    public int getItemViewType() {
        return TYPE_LINKS;
    }

    public List<LinkCategory> getLinkCategories() {
        return linkCategories;
    }

    public void setDetails(List<LinkCategory> linkCategories) {
        this.linkCategories = linkCategories;
        notifyObservers();
    }
}
