/*
 * Base class for every row of the details list, pairing each item with a header model and a view
 * type. The constants are the values subclasses return from getItemViewType to choose a row
 * layout.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import com.sydato.android.app.mvvm.HeaderAdapterItemViewModel;

public abstract class DetailsItemViewModel extends HeaderAdapterItemViewModel<DetailsItemViewModel, DetailsHeaderViewModel> {
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_INTERACTION_BAR = 1;
    public static final int TYPE_DESCRIPTION = 2;
    public static final int TYPE_INFO = 3;
    public static final int TYPE_LINKS = 4;
    public static final int TYPE_NOT_USED = 5;

    protected DetailsItemViewModel() {
        super();
        setData(this);
    }
}
