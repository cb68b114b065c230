/*
 * Runs a name search over a guide's events and points of interest on a new thread per call. When
 * it ends, it swaps in the results and a new ResultAdapter, then messages the caller's handler. A
 * counter bumped on every start lets a finished search publish only if no newer one has begun, and
 * publishing happens under the instance lock. Events are found through the guide's DAO session but
 * rebuilt through GuidebookDBAdapter, which reads their times in the static guide's zone. setGuide
 * must therefore have been called before a non-empty search.
 */
package com.sydato.android.guide;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sydato.android.database.GuidebookDBAdapter;
import com.sydato.android.xml.types.Event;
import com.sydato.android.xml.types.GBObject;
import com.sydato.android.xml.types.GuideSummary;
import com.sydato.android.xml.types.POI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;

/**
 * Searches one guide's events and points of interest by name, in the background. Events come
 * first, grouped by their first track and ordered by start; then points of interest, grouped by
 * their first category and ordered by name. Items without a track or category come last in
 * their kind. The first result of each group is flagged as a
 * section title. When a search ends, its results and a list adapter for them are published and
 * the handler gets a message whose data holds "query" (null when the query was empty). Only the
 * latest search publishes.
 */
public class GBSearchAdapter {

    /**
     * Static and shared by every instance; search and ResultAdapter both read its time zone.
     */
    private static GuideSummary guide;

    private final Activity activity;
    private final String productIdentifier;
    private GuidebookDBAdapter dbAdapter;
    /**
     * Number of the most recent startSearch; read and written only under the instance lock.
     */
    private int latestSearch = 0;

    /**
     * Replaced as a whole and never changed in place; volatile so the thread handling the message
     * sees the newest list.
     */
    private volatile ArrayList<GBObject> allSearchResults = new ArrayList<GBObject>();
    public volatile ListAdapter newSearchAdapter;

    public GBSearchAdapter(Activity activity, Bundle extras, String productIdentifier, GuidebookDBAdapter dbAdapter, View headerContainer) {
        this.activity = activity;
        this.productIdentifier = productIdentifier;
        this.dbAdapter = dbAdapter;
        // Starts with an empty list so an adapter exists before any search ends.
        newSearchAdapter = new ResultAdapter(activity, allSearchResults);
    }

    public static void setGuide(GuideSummary summary) {
        guide = summary;
    }

    public void setAdapter(GuidebookDBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    public ArrayList<GBObject> getAllSearchResults() {
        return allSearchResults;
    }

    /**
     * Starts a search for names containing the query. An empty query finds nothing unless
     * showAllWhenEmpty is set.
     */
    public void startSearch(final String query, final Handler handler, final boolean showAllWhenEmpty) {
        final int search;
        synchronized (this) {
            // Taken under the lock so two quick starts get distinct numbers, for example 4 and 5;
            // if 4 ends last, it finds latestSearch at 5 and discards its results.
            search = ++latestSearch;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty query skips the database unless showAllWhenEmpty is set; the
                // pattern then becomes %% and matches every non-null name.
                boolean searched = !TextUtils.isEmpty(query) || showAllWhenEmpty;
                ArrayList<GBObject> results = searched ? search(query == null ? "" : query) : new ArrayList<GBObject>();
                synchronized (GBSearchAdapter.this) {
                    // A stale search drops its results and sends no message.
                    if (search != latestSearch) {
                        return;
                    }
                    allSearchResults = results;
                    newSearchAdapter = new ResultAdapter(activity, results);
                }
                // Sent outside the lock; the handler's looper decides which thread reads the
                // published results.
                Message message = handler.obtainMessage();
                Bundle data = new Bundle();
                // A null query in the message tells the receiver that nothing was searched.
                data.putString("query", searched ? query : null);
                message.setData(data);
                handler.sendMessage(message);
            }
        }).start();
    }

    private ArrayList<GBObject> search(String query) {
        DaoSession session = GuideSet.get().get(productIdentifier).getDatabase().getSession();
        // Matches names containing the query anywhere; SQLite's LIKE ignores case for ASCII
        // letters by default.
        String pattern = "%" + query + "%";
        ArrayList<GBObject> results = new ArrayList<GBObject>();

        List<Event> events = new ArrayList<Event>();
        for (GuideEvent guideEvent : session.getGuideEventDao().queryBuilder()
                .where(GuideEventDao.Properties.Name.like(pattern)).list()) {
            // Events the database adapter cannot find are left out of the results.
            Event event = dbAdapter.createEvent(guide.timeZone, String.valueOf(guideEvent.getId()));
            if (event != null) {
                // Rebuilt with only its first track, which becomes the section key for sorting and
                // titles.
                events.add(new Event(event.id, event.name, event.startDate, event.endDate, firstId(guideEvent.getTracks())));
            }
        }
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                int byTrack = compareSections(a.getCatTrack(), b.getCatTrack());
                if (byTrack != 0) {
                    return byTrack;
                }
                if (a.startDate == null || b.startDate == null) {
                    // Within a section, a missing start sorts last: a null against a set start
                    // gives 1 - 0 = 1, so a goes after b; two nulls give 0.
                    return (a.startDate == null ? 1 : 0) - (b.startDate == null ? 1 : 0);
                }
                return a.startDate.compareTo(b.startDate);
            }
        });
        addSections(events, results);

        List<POI> pois = new ArrayList<POI>();
        for (GuidePoi guidePoi : session.getGuidePoiDao().queryBuilder()
                .where(GuidePoiDao.Properties.Name.like(pattern)).list()) {
            pois.add(new POI(guidePoi.getId(), guidePoi.getName(), firstId(guidePoi.getCategories())));
        }
        Collections.sort(pois, new Comparator<POI>() {
            @Override
            public int compare(POI a, POI b) {
                int byCategory = compareSections(a.getCatTrack(), b.getCatTrack());
                // String.valueOf turns a null name into the text "null", so it sorts as that text
                // instead of throwing.
                return byCategory != 0 ? byCategory : String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        });
        addSections(pois, results);

        return results;
    }

    /**
     * Orders sections by id, with the items that have no track or category ("") last.
     */
    private static int compareSections(String a, String b) {
        // An empty key sorts after any non-empty one: a empty and b "12" give 2 - 0 = 2, so a goes
        // after b; two empty keys give 0.
        if (a.length() == 0 || b.length() == 0) {
            return b.length() - a.length();
        }
        return a.compareTo(b);
    }

    private static void addSections(List<? extends GBObject> objects, ArrayList<GBObject> results) {
        // Relies on the list already being sorted by section key, so each section forms one run.
        String section = null;
        for (GBObject object : objects) {
            // The title flag marks the first object and every change of key: keys t1, t1, t2 give
            // true, false, true.
            object.title = section == null || !section.equals(object.getCatTrack());
            section = object.getCatTrack();
            results.add(object);
        }
    }

    /**
     * The first id of a '|' or ',' separated id list, or "" when there is none.
     */
    private static String firstId(String ids) {
        if (ids != null) {
            // Splits on either separator and skips blank pieces, so " |, 7,8" gives "7".
            for (String id : ids.split("[|,]")) {
                if (id.trim().length() > 0) {
                    return id.trim();
                }
            }
        }
        return "";
    }

    private static class ResultAdapter extends ArrayAdapter<GBObject> {
        private final LayoutInflater inflater;

        private ResultAdapter(Context context, List<GBObject> results) {
            super(context, 0, results);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the platform two-line row: the name on top and, for an event with a start, its
            // date range below.
            View view = convertView == null ? inflater.inflate(android.R.layout.simple_list_item_2, parent, false) : convertView;
            GBObject object = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(object.getName());
            TextView detail = (TextView) view.findViewById(android.R.id.text2);
            if (object instanceof Event && ((Event) object).startDate != null) {
                Event event = (Event) object;
                long start = event.startDate.getTime();
                // An event with no end is shown as a single moment at its start.
                long end = event.endDate == null ? start : event.endDate.getTime();
                // A null zone makes formatDateRange use the device's zone.
                String zone = guide == null || guide.timeZone == null ? null : guide.timeZone.getID();
                detail.setText(DateUtils.formatDateRange(getContext(), new Formatter(), start, end,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH, zone).toString());
                detail.setVisibility(View.VISIBLE);
            } else {
                detail.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
