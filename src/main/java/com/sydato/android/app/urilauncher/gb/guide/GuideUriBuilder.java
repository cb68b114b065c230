/*
 * Assembles a GuideUri by hand from a guide id fixed at construction, segments appended in call
 * order, and string parameters.
 */
package com.sydato.android.app.urilauncher.gb.guide;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GuideUriBuilder {

    private final int guideId;
    private final Bundle parameterMap;
    private final List<GuideUri.Segment> segments;

    public GuideUri build() {
        // The segment list is copied into a new array, but the parameter Bundle itself is handed
        // to Parameters. So segments added after build do not reach an already built URI, while
        // parameters added after build do.
        return new GuideUri(guideId, segments.toArray(new GuideUri.Segment[segments.size()]), new GuideUri.Parameters(parameterMap));
    }

    public void addSegment(String name) {
        segments.add(new GuideUri.Segment(name));
    }

    public void addSegment(String name, int id) {
        segments.add(new GuideUri.Segment(name, id));
    }

    public GuideUriBuilder() {
        // -1 means no guide id, so hasGuideId on the built URI is false.
        this.guideId = -1;
        this.parameterMap = new Bundle();
        this.segments = new ArrayList<GuideUri.Segment>();
    }

    public GuideUriBuilder(int guideId) {
        this.guideId = guideId;
        this.parameterMap = new Bundle();
        this.segments = new ArrayList<GuideUri.Segment>();
    }

    public void addParameter(String name, String value) {
        parameterMap.putString(name, value);
    }
}
