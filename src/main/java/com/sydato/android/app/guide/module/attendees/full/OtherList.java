/*
 * Unlimited list of attendees who are not connections. FullUserList does the work, and this class
 * only creates a SearchOtherAsync for each query.
 */
package com.sydato.android.app.guide.module.attendees.full;

import android.content.Context;

import com.sydato.android.app.guide.module.attendees.SearchAttendeesTypeAsync;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.guide.Guide;

public class OtherList extends FullUserList<Attendee> {

    public OtherList(Guide guide, Context context) {
        super(guide, context);
    }

    @Override
    protected SearchAttendeesTypeAsync<Attendee> makeSearch(String query, Guide guide, Context context) {
        return new SearchOtherAsync(query, guide, context);
    }
}
