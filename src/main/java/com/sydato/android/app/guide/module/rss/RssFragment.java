/*
 * Shows one RSS feed as a list. init queues LoadFeed with the "dataSource" URL. The task fetches
 * and parses the feed, and onPostExecute passes the items, or null on failure, to showItems, which
 * sets an RssAdapter. The empty view's text doubles as the status: loading, failed or empty.
 * onDestroyView cancels the task and clears listView, so a result that arrives later is dropped.
 */
package com.sydato.android.app.guide.module.rss;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.ModuleFragment;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.guide.Guide;
import com.sydato.android.task.Task;
import com.sydato.android.xml.types.RssItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The items of the RSS feed named by the "dataSource" argument, in feed order. A tap opens the
 * item's link.
 */
public class RssFragment extends ModuleFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView emptyView;
    /**
     * Kept so that onDestroyView can cancel a fetch that is still running.
     */
    private LoadFeed loadFeed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rss, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        // The list shows this view while it has no adapter or no items, so the loading and failure
        // texts are visible until items arrive.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void init(Guide guide) {
        super.init(guide);
        // Missing arguments or a missing "dataSource" show the failure text, and no request is
        // made.
        String feedUrl = getArguments() == null ? null : getArguments().getString("dataSource");
        if (feedUrl == null) {
            emptyView.setText(R.string.RSS_FAILED);
            return;
        }
        emptyView.setText(R.string.LOADING);
        loadFeed = new LoadFeed(feedUrl);
        loadFeed.queue();
    }

    @Override
    public void onDestroyView() {
        if (loadFeed != null) {
            loadFeed.cancel();
        }
        // Cleared so that showItems can tell that the view has gone.
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RssItem item = (RssItem) parent.getItemAtPosition(position);
        // An item with no link does nothing when tapped; surrounding whitespace is trimmed from
        // the link before it is launched.
        if (item.getLink() != null) {
            UriLauncher.launch(item.getLink().trim(), getActivity());
        }
    }

    private void showItems(List<RssItem> items) {
        // A result delivered after onDestroyView is ignored.
        if (listView == null) {
            return;
        }
        // Null means the fetch or parse failed. An empty list gets the adapter and shows RSS_EMPTY
        // through the empty view.
        if (items == null) {
            emptyView.setText(R.string.RSS_FAILED);
            return;
        }
        emptyView.setText(R.string.RSS_EMPTY);
        listView.setAdapter(new RssAdapter(getActivity(), items));
    }

    /**
     * Reads every item element of the feed, in order.
     */
    static List<RssItem> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser xpp = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the document itself.
        xpp.setInput(in, null);
        List<RssItem> items = new ArrayList<RssItem>();
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // The tag name is matched without regard to case and at any depth. RssItem is given
            // the parser at the item's start tag, and next() then continues from wherever it left
            // the parser.
            if (eventType == XmlPullParser.START_TAG && "item".equalsIgnoreCase(xpp.getName())) {
                items.add(new RssItem(xpp));
            }
            eventType = xpp.next();
        }
        return items;
    }

    /**
     * Fetches and parses the feed in the background; a feed that cannot be fetched or parsed
     * shows the failure text.
     */
    private class LoadFeed extends Task<List<RssItem>> {
        private final String feedUrl;
        /**
         * Set only when an exception was caught, so that onPostExecute passes null instead of a
         * result.
         */
        private boolean failed = false;

        private LoadFeed(String feedUrl) {
            this.feedUrl = feedUrl;
        }

        @Override
        protected List<RssItem> execute() throws Cancelled {
            try {
                // The stream is closed in the finally block even when parse throws.
                InputStream in = new URL(feedUrl).openStream();
                try {
                    return parse(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            // Both network and XML errors end up here, and the list then shows the failure text.
            failed = true;
            return null;
        }

        @Override
        protected void onPostExecute() {
            showItems(failed ? null : getResult());
        }
    }

    private static class RssAdapter extends ArrayAdapter<RssItem> {
        private final LayoutInflater inflater;

        private RssAdapter(Context context, List<RssItem> items) {
            super(context, 0, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one; rows use the item_message layout, with
            // title, subtitle and text fields.
            View view = convertView == null ? inflater.inflate(R.layout.item_message, parent, false) : convertView;
            RssItem item = getItem(position);
            ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
            Date date = item.getDate();
            ((TextView) view.findViewById(R.id.subtitle)).setText(date == null ? item.getPubDate()
                    : DateUtils.formatDateTime(getContext(), date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            String description = item.getDescription();
            ((TextView) view.findViewById(R.id.text)).setText(description == null ? null : Html.fromHtml(description).toString().trim());
            return view;
        }
    }
}
