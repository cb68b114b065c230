/*
 * Task that runs only the connected-attendee query. It passes limit 0, which adds no limit clause,
 * so the whole section comes back as a lazy list with hasMore false.
 */
package com.sydato.android.app.guide.module.attendees.full;

import android.content.Context;

import com.sydato.android.Connection;
import com.sydato.android.app.guide.module.attendees.SearchAttendees;
import com.sydato.android.app.guide.module.attendees.SearchAttendeesTypeAsync;
import com.sydato.android.app.guide.module.attendees.SectionResult;
import com.sydato.android.guide.Guide;

public class SearchConnectedAsync extends SearchAttendeesTypeAsync<Connection> {

    public SearchConnectedAsync(String searchExpression, Guide guide, Context context) {
        super(searchExpression, guide, context);
    }

    @Override
    protected SectionResult<Connection> search(SearchAttendees search) {
        return search.searchConnectedAttendees(0);
    }
}
