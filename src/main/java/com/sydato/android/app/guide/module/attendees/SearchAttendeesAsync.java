/*
 * Background task that runs both attendee sections with one limit and hands the combined
 * SearchResult to a listener, if one is set. execute clears the sessions first so the results
 * reflect the current database rows.
 */
package com.sydato.android.app.guide.module.attendees;

import android.content.Context;

import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.Guide;
import com.sydato.android.task.Task;

public class SearchAttendeesAsync extends Task<SearchResult> {

    private final SearchAttendees search;
    private final int limit;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SearchAttendeesAsync(String searchExpression, int limit, Guide guide, Context context) {
        // Each task builds its own database helper and search, so the search text is fixed when
        // the task is created.
        search = new SearchAttendees(searchExpression, guide, new GuidebookDatabase(context));
        this.limit = limit;
    }

    @Override
    protected SearchResult execute() {
        search.clear();
        return search.search(limit);
    }

    @Override
    protected void onPostExecute() {
        if (listener != null) {
            listener.onPostExecute(getResult(), this);
        }
    }

    public interface Listener {
        void onPostExecute(SearchResult result, SearchAttendeesAsync instance);
    }
}
