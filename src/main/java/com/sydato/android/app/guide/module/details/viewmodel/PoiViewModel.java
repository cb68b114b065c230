/*
 * Details model for a point of interest, with no top content. When details are null it describes
 * the guide itself: the title comes from the guide name, the subtitle from the summary location's
 * formatted address or null, and the description from the summary.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import android.content.Context;

import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuidePoi;

public class PoiViewModel extends DetailsViewModel<GuidePoi> {
    @Override
    protected String getTitle(GuidePoi details) {
        return details == null ? guide.getName() : details.getName();
    }

    @Override
    protected String getSubtitle(GuidePoi details) {
        final String subtitle;
        if (details == null) {
            final com.sydato.android.xml.types.Location location = guide.getSummary().location;
            subtitle = location == null ? null : location.formattedAddress();
        } else {
            subtitle = details.getLabel();
        }

        return subtitle;
    }

    @Override
    public void setDetails(GuidePoi details) {
        super.setDetails(details);
    }

    @Override
    protected void addTopContent() {
        // no-op
    }

    @Override
    protected String getDescription(GuidePoi details) {
        // Null details take the guide summary's description as is, without the base class's
        // empty-text placeholder.
        return details == null ? guide.getSummary().description : super.getDescription(details);
    }

    public PoiViewModel(Guide guide, Context context) {
        super(guide, context);
    }
}
