/*
 * A DetailsView that plugs in PoiActionView through the createActionView hook.
 */
package com.sydato.android.app.guide.module.details.view;

import android.view.View;

public class PoiView extends DetailsView {

    public PoiView(View container) {
        super(container);
    }

    @Override
    protected ActionView createActionView(View container) {
        return new PoiActionView(container);
    }
}
