/*
 * Base task for searching a single section: subclasses choose which SearchAttendees query to run,
 * and onPostExecute passes the SectionResult to the listener's onFinished. execute is final, so
 * every run clears the sessions before it calls the subclass query.
 */
package com.sydato.android.app.guide.module.attendees;

import android.content.Context;

import com.sydato.android.app.account.PublicUser;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.Guide;
import com.sydato.android.task.Task;

public abstract class SearchAttendeesTypeAsync<T extends PublicUser> extends Task<SectionResult<T>> {

    private final SearchAttendees search;
    private Listener<T> listener;

    /**
     * Takes a raw Listener, so a listener of any type parameter is accepted and stored unchecked.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SearchAttendeesTypeAsync(String searchExpression, Guide guide, Context context) {
        search = new SearchAttendees(searchExpression, guide, new GuidebookDatabase(context));
    }

    @Override
    protected final SectionResult<T> execute() {
        search.clear();
        return this.search(search);
    }

    /**
     * Runs the subclass's query on a search whose sessions have just been cleared.
     */
    protected abstract SectionResult<T> search(SearchAttendees search);

    @Override
    protected void onPostExecute() {
        if (listener != null) {
            listener.onFinished(getResult(), this);
        }
    }

    public interface Listener<T extends PublicUser> {
        void onFinished(SectionResult<T> result, SearchAttendeesTypeAsync<T> instance);
    }
}
