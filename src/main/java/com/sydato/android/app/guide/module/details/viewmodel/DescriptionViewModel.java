/*
 * Detail row holding an HTML description string and a shared header. Each setDescription notifies
 * observers so a bound row redraws, and the row reports the description view type so adapters can
 * pick its layout.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

/**
 * The HTML description row. Null until setDescription is called.
 */
public class DescriptionViewModel extends DetailsItemViewModel {
    private final DetailsHeaderViewModel headerViewModel;

    private String description;

    public DescriptionViewModel(DetailsHeaderViewModel headerViewModel) {
        this.headerViewModel = headerViewModel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        notifyObservers();
    }

    @Override
    public DetailsHeaderViewModel getHeader() {
        return headerViewModel;
    }

    @Override
    public int getItemViewType() {
        return TYPE_DESCRIPTION;
    }
}
