/*
 * Opens event details by giving the shared details activity an EventFragment.
 */
package com.sydato.android.app.guide.module.details.ui;

import com.sydato.android.guide.GuideEvent;

public class EventActivity extends DetailsActivity<GuideEvent> {

    @Override
    protected DetailsFragment getDetailsFragment() {
        return new EventFragment();
    }

}
