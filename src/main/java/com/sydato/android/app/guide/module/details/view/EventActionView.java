/*
 * Action button for events; its add and remove labels come from the event strings, and the toggle
 * behaviour is inherited.
 */
package com.sydato.android.app.guide.module.details.view;

import android.content.Context;
import android.view.View;

import com.sydato.android.R;

public class EventActionView extends ActionView {

    public EventActionView(View view) {
        super(view);
    }

    @Override
    protected String getAddString(Context context) {
        return context.getString(R.string.EVENT_ADD);
    }

    @Override
    protected String getRemoveString(Context context) {
        return context.getString(R.string.EVENT_REMOVE);
    }

}
