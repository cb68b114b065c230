/*
 * Task that runs only the query for attendees without a connection. It passes limit 0, so every
 * matching row comes back as a lazy list with hasMore false.
 */
package com.sydato.android.app.guide.module.attendees.full;

import android.content.Context;

import com.sydato.android.app.guide.module.attendees.SearchAttendees;
import com.sydato.android.app.guide.module.attendees.SearchAttendeesTypeAsync;
import com.sydato.android.app.guide.module.attendees.SectionResult;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.guide.Guide;

public class SearchOtherAsync extends SearchAttendeesTypeAsync<Attendee> {

    public SearchOtherAsync(String searchExpression, Guide guide, Context context) {
        super(searchExpression, guide, context);
    }

    @Override
    protected SectionResult<Attendee> search(SearchAttendees search) {
        return search.searchOtherAttendees(0);
    }
}
