/*
 * Opens point-of-interest details by giving the shared details activity a PoiFragment.
 */
package com.sydato.android.app.guide.module.details.ui;

import com.sydato.android.guide.GuidePoi;

public class PoiActivity extends DetailsActivity<GuidePoi> {

    @Override
    protected DetailsFragment getDetailsFragment() {
        return new PoiFragment();
    }

}
