/*
 * Holds attendee search results for a guide as an observable. Each refresh starts a new
 * SearchAttendeesAsync with the current query and limit, and only the latest search's result is
 * published.
 */
package com.sydato.android.app.guide.module.attendees.preview;

import android.content.Context;

import com.sydato.android.app.guide.module.attendees.SearchAttendeesAsync;
import com.sydato.android.app.guide.module.attendees.SearchResult;
import com.sydato.android.app.mvvm.SmartObservable;
import com.sydato.android.guide.Guide;

public class Preview extends SmartObservable<SearchResult> implements SearchAttendeesAsync.Listener {
    private final Guide guide;
    private final Context context;
    /**
     * Items requested per section; a change applies from the next refresh.
     */
    private int limit = 5;
    private SearchAttendeesAsync currentSearch;
    private String query = "";

    public Preview(Guide guide, Context context) {
        this.guide = guide;
        this.context = context;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public void onPostExecute(SearchResult data, SearchAttendeesAsync search) {
        // The identity check drops results of superseded searches, so a slow older query can't
        // overwrite a newer one.
        if (currentSearch == search) {
            setData(data);
        }
    }

    public void search(String newQuery) {
        // Null is treated as an empty query; a repeated query such as "ann" twice runs only once.
        if(newQuery == null) {
            newQuery = "";
        }
        if(!newQuery.equals(query)) {
            query = newQuery;
            refresh();
        }
    }

    public void refresh() {
        currentSearch = new SearchAttendeesAsync(query, limit, guide, context);
        currentSearch.setListener(this);
        currentSearch.queue();
    }
}
