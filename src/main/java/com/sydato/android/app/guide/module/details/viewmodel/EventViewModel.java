/*
 * Details model for an event. It adds an info section between the banner and the interaction bar,
 * titles the header with the event name and leaves the subtitle null.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import android.content.Context;

import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideEvent;

public class EventViewModel extends DetailsViewModel<GuideEvent> {
    public InfoViewModel infoViewModel;

    @Override
    public void setDetails(GuideEvent details) {
        super.setDetails(details);
    }

    public EventViewModel(Guide guide, Context context) {
        super(guide, context);
    }

    @Override
    protected String getTitle(GuideEvent details) {
        return details.getName();
    }

    @Override
    protected String getSubtitle(GuideEvent details) {
        return null;
    }

    @Override
    protected void addTopContent() {
        // Called from the base constructor. infoViewModel has no initializer, so this assignment
        // is not overwritten once the subclass fields are initialized.
        infoViewModel = new InfoViewModel(headerViewModel);
        items.add(infoViewModel);
    }
}
