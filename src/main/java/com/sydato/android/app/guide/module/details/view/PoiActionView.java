/*
 * An ActionView variant that supplies the labels for its add and remove actions from string
 * resources.
 */
package com.sydato.android.app.guide.module.details.view;

import android.content.Context;
import android.view.View;

import com.sydato.android.R;

public class PoiActionView extends ActionView {

    public PoiActionView(View container) {
        super(container);
    }

    @Override
    protected String getAddString(Context context) {
        return context.getString(R.string.INFO_TODO);
    }

    @Override
    protected String getRemoveString(Context context) {
        return context.getString(R.string.INFO_REMOVE);
    }
}
