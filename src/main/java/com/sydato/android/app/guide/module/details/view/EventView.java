/*
 * Details view for events, which uses an EventActionView as its action button.
 */
package com.sydato.android.app.guide.module.details.view;

import android.view.View;

public class EventView extends DetailsView {

    public EventView(View view) {
        super(view);
    }

    @Override
    protected ActionView createActionView(View view) {
        return new EventActionView(view);
    }
}
