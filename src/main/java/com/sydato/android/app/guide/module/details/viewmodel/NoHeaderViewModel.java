/*
 * Header given to the banner instead of the shared section header.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

public class NoHeaderViewModel extends DetailsHeaderViewModel {
    public NoHeaderViewModel() {
        super(null, null, false, 0);
    }
}
