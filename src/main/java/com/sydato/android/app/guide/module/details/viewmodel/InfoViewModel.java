/*
 * List item that holds an Info value for display and notifies observers whenever a new one is set.
 * It reports the header it was given and the info view type.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

public class InfoViewModel extends DetailsItemViewModel {
    private final DetailsHeaderViewModel headerViewModel;

    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
        notifyObservers();
    }

    public InfoViewModel(DetailsHeaderViewModel headerViewModel) {
        this.headerViewModel = headerViewModel;
    }

    @Override
    public DetailsHeaderViewModel getHeader() {
        return headerViewModel;
    }

    @Override
    public int getItemViewType() {
        return TYPE_INFO;
    }
}
