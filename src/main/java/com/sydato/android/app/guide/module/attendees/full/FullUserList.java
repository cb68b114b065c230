package com.sydato.android.app.guide.module.attendees.full;

import android.content.Context;

import com.sydato.android.app.account.PublicUser;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.app.guide.module.attendees.AttendeesState;
import com.sydato.android.app.guide.module.attendees.SearchAttendeesTypeAsync;
import com.sydato.android.app.guide.module.attendees.SectionResult;
import com.sydato.android.app.mvvm.SmartObservable;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.guide.Guide;

import de.greenrobot.dao.query.LazyList;

import java.util.List;

/**
 * Observable holder of one section's rows. It reruns its search when the query changes or when
 * connection or attendee state reports a change. Each refresh queues a new task, and onFinished
 * accepts only the latest task's result, so an older, slower search cannot overwrite newer rows.
 * setData notifies observers such as the adapter. close drops the registrations on shared state
 * and releases a lazy list.
 */
public abstract class FullUserList<T extends PublicUser> extends SmartObservable<List<T>> implements SearchAttendeesTypeAsync.Listener, SmartObserver, AttendeesState.Listener {
    private final Guide guide;
    private final Context context;
    private String query;
    private SearchAttendeesTypeAsync<T> currentSearch;

    protected FullUserList(Guide guide, Context context) {
        this.guide = guide;
        this.context = context;
        // These registrations on instances obtained through getInstance stay in place until close
        // removes them.
        ConnectionState.getInstance(context).addObserver(this);
        AttendeesState.getInstance(guide.getGuideId(), context).addListener(this);
    }

    protected abstract SearchAttendeesTypeAsync<T> makeSearch(String query, Guide guide, Context context);

    @Override
    public void update(Object data) {
        refresh();
    }

    @Override
    public void update() {
        refresh();
    }

    public void search(String query) {
        // Null becomes an empty string so equals can compare. The stored query starts as null, so
        // search("") still counts as a change: "".equals(null) is false, and refresh runs.
        if (query == null) query = new String();
        if (!query.equals(this.query)) {
            this.query = query;
            refresh();
        }
    }

    public void refresh() {
        // A fresh task is made on every refresh; earlier tasks still run to completion, but their
        // results are dropped in onFinished.
        currentSearch = makeSearch(query, guide, context);
        currentSearch.setListener(this);
        currentSearch.queue();
    }

    public void close () {
        ConnectionState.getInstance(context).deleteObserver(this);
        AttendeesState.getInstance(guide.getGuideId(), context).removeListener(this);
        // Unlimited searches return a greenDAO lazy list, whose open cursor is closed here.
        if (getData() instanceof LazyList) {
            ((LazyList) getData()).close();
        }
    }

    @Override
    public void onFinished(SectionResult result, SearchAttendeesTypeAsync instance) {
        // Reference comparison with the latest task discards results from superseded searches.
        if (currentSearch == instance) setData(result.getItems());
    }
}
