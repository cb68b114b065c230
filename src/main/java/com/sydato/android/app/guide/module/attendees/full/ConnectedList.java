/*
 * Unlimited list of connected attendees. FullUserList supplies querying, refreshing and observers,
 * and this class only creates a SearchConnectedAsync for each query.
 */
package com.sydato.android.app.guide.module.attendees.full;

import android.content.Context;

import com.sydato.android.Connection;
import com.sydato.android.app.guide.module.attendees.SearchAttendeesTypeAsync;
import com.sydato.android.guide.Guide;

public class ConnectedList extends FullUserList<Connection> {

    public ConnectedList(Guide guide, Context context) {
        super(guide, context);
    }

    @Override
    protected SearchAttendeesTypeAsync<Connection> makeSearch(String query, Guide guide, Context context) {
        return new SearchConnectedAsync(query, guide, context);
    }
}
