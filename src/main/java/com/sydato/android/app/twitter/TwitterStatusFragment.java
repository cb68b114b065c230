/*
 * Shows the timeline of the account named by the "hashtag" argument in a pull-to-refresh list,
 * fetched page by page through twitter4j. onActivityCreated starts a page-1 fetch, more pages are
 * requested when the list end becomes visible or the footer row is tapped, and onRefresh fetches
 * page 1 again. Each TwitterAsync task downloads in the background, then on the UI thread merges
 * new statuses into mTweets, skipping ids already in statusIds. The page counter and the
 * loadingMore flag are shared by all these paths, and loadingMore blocks list-end, footer and
 * refresh fetches while one is running. TwitterAdapter draws each status, and a tapped status is
 * stored in the static curStatus before ReviewTwitterStatusActivity is started.
 */
package com.sydato.android.app.twitter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.ModularFragmentActivity;
import com.sydato.android.R;
import com.sydato.android.guide.ReviewTwitterStatusActivity;
import com.sydato.android.pulltorefresh.PullToRefreshBase;
import com.sydato.android.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import twitter4j.MediaEntity;
import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.URLEntity;

public class TwitterStatusFragment extends TwitterFragment {
    /**
     * Backing list for the adapter, which is built over this same list, so adding to it and
     * calling notifyDataSetChanged is enough to update the view.
     */
    ArrayList<Status> mTweets;
    /**
     * Static, so the last tapped status can be read through getCurStatus without a reference to
     * this fragment.
     */
    private static Status curStatus;
    /**
     * Starts true so list-end and footer taps do nothing until the first fetch finishes;
     * onPreExecute sets it and onPostExecute clears it.
     */
    private boolean loadingMore = true;
    /**
     * Last page requested; raised before a next-page fetch and lowered again when that fetch fails
     * or comes back empty.
     */
    private Integer page = 1;
    private String twitterTag;

    /**
     * Ids of statuses already in mTweets, with their source as the value, used to drop duplicates
     * when a page overlaps or page 1 is fetched again.
     */
    private HashMap<Long, String> statusIds = new HashMap<Long, String>();
    protected class TwitterAdapter extends ArrayAdapter<Status> {
        private ArrayList<Status> statuses;

        @Override
        public Status getItem(int position) {
            return statuses.get(position);
        }

        public TwitterAdapter(Context context, int textViewResourceId, ArrayList<Status> items) {
            super(context,textViewResourceId, items);
            this.statuses = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is given, and its looked-up child
            // views are kept in a ViewHolder tag so later binds skip findViewById for them.
            View v = convertView;
            ViewHolder vh;
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.twitter_row, parent, false);
                vh = new ViewHolder();
                vh.tweet_date = (TextView) v.findViewById(R.id.tweet_date);
                vh.tweet_name = (TextView) v.findViewById(R.id.tweet_name);
                vh.tweet_text = (TextView) v.findViewById(R.id.tweet_text);
                vh.tweet_image = (ImageView) v.findViewById(R.id.tweet_image);

                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            
            Status current = getItem(position);
            String url = current.getUser().getProfileImageURL().toString();
            View retweet = v.findViewById(R.id.retweet);
            // Tags the retweet button with "rt" plus the status id, so the button carries its
            // row's id; listeners are attached afresh on every bind.
            retweet.setTag("rt"+current.getId());
            retweet.setOnClickListener(new RetweetListener());
            View reply = v.findViewById(R.id.reply);
            reply.setOnClickListener(new ReplyListener());


            if (vh.tweet_image != null) {
                // Recycled image views get the id of the status they now show on each bind.
                vh.tweet_image.setTag(Long.valueOf(current.getId()));

                Bitmap b = cachedImages.get(url);

                long id = current.getId();

                // Minimum resolution of 1000 ms, so a tweet from 90 seconds ago is shown in
                // minutes, not seconds.
                String time = DateUtils.getRelativeTimeSpanString(current.getCreatedAt().getTime(), new Date().getTime(), 1000L, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                vh.tweet_date.setText(time);
                vh.tweet_name.setText(current.getUser().getName());

                String text = applyEntities(current);
                vh.tweet_text.setText(text);

                // A cached bitmap is used directly; otherwise a placeholder is shown and a
                // download is started only if this status id isn't already in loading.
                if (b != null) {
                    vh.tweet_image.setImageBitmap(b);
                } else {
                    if (loading.contains(id)) {
                        vh.tweet_image.setImageResource(R.drawable.textured_bgd_light);
                    } else {
                        vh.tweet_image.setImageResource(R.drawable.textured_bgd_light);
                        RetrieveTwitterIconAsync iconDownloader = new RetrieveTwitterIconAsync();
                        iconDownloader.id = id;
                        iconDownloader.username = current.getUser().getName();
                        iconDownloader.tweet_image = vh.tweet_image;
                        iconDownloader.execute(url);
                        // Recording the id stops later binds of the same row from starting a
                        // second download while the first runs.
                        loading.add(id);
                    }
                }
                vh.id = "" +current.getId();
            }
            
            return v;
        }

        /**
         * Swaps the first occurrence of each URL entity's URL, then each media entity's URL, for
         * its display form, returning the text unchanged when there are no entities.
         */
        private String applyEntities(Status current) {
            MediaEntity[] me = current.getMediaEntities();
            URLEntity[] ue = current.getURLEntities();
            String temp = current.getText();
            if (ue != null) {
                for (URLEntity cur: ue) {
                    temp = temp.replaceFirst(cur.getURL().toString(), cur.getDisplayURL());
                }
            }
            if (me != null) {
                for (MediaEntity cur: me) {
                    temp = temp.replaceFirst(cur.getURL().toString(), cur.getDisplayURL());
                }
            }
            return temp;
        }
    }

    /**
     * Position 0 is skipped, positions 1 to mTweets.size() map to tweets at index position minus
     * one, and any higher position is the footer; with 60 tweets, position 61 loads the next page
     * and position 5 opens the tweet at index 4.
     */
    AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            if (position != 0) {
                if (position > mTweets.size() && !loadingMore) {
                    page += 1;
                    PullToRefreshListView lv = (PullToRefreshListView) getView().findViewById(R.id.pullToRefreshListView);
                    lv.setRefreshing();
                    new TwitterAsync().execute(twitterTag, page.toString());
                } else if (position <= mTweets.size()){
                    ImageView iv = (ImageView) v.findViewById(R.id.tweet_image);
                    int pos = l.getPositionForView(v);
                    // The drawing cache is on only long enough to capture the icon bitmap that is
                    // passed to the review activity.
                    iv.setDrawingCacheEnabled(true);
                    iv.buildDrawingCache(true);
                    Bitmap b = loadBitmapFromView(iv);
                    iv.setDrawingCacheEnabled(false);
                    ModularFragmentActivity mActivity = (ModularFragmentActivity) getActivity();
                    Intent i = new Intent(getActivity(), ReviewTwitterStatusActivity.class);
                    i.putExtra("prodIdent", mActivity.mGuideSummary.productIdentifier);
                    i.putExtra("inspect_tweet", 0);
                    i.putExtra("tweet_image", b);
                    setCurStatus((Status) getListAdapter().getItem(pos-1));
                    startActivity(i);
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs arguments holding a "hashtag" string, which is used as the account name.
        twitterTag = getArguments().getString("hashtag");
        PullToRefreshListView lv = (PullToRefreshListView) getView().findViewById(R.id.pullToRefreshListView);

        mTweets = new ArrayList<Status>();

        // The first fetch starts before the listeners are attached; loadingMore stays true until
        // it ends.
        new TwitterAsync().execute(twitterTag, "1");

        lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            // Per-listener state: the item count and time of the last fetch started from this
            // listener.
            private int prevTotalItemCount = 0;
            private long lastSearch = 0l;

            @Override
            public void onLastItemVisible() {
                boolean justSearched = true;
                long time = Calendar.getInstance().getTimeInMillis();
                // Reaching the end again only fetches if the item count changed or SEARCH_INTERVAL
                // (two minutes) has passed since the last fetch.
                if (time > lastSearch + SEARCH_INTERVAL) {
                    lastSearch = Calendar.getInstance().getTimeInMillis();
                    justSearched = false;
                }
                // A fetch goes ahead only if no fetch is running and either the item count changed
                // since the last one or the interval has passed.
                int totalItemCount = getListView().getAdapter().getCount();
                if (!loadingMore && (prevTotalItemCount != totalItemCount || !justSearched)) {
                    ListView lv = getListView();
                    // The last visible child is treated as the footer TextView, whose text shows
                    // loading or is cleared.
                    TextView footer = (TextView) lv.getChildAt(lv.getChildCount()-1);
                    footer.setText(getString(R.string.LOADING));
                    prevTotalItemCount = totalItemCount;
                    // The next page is requested only when more than one child is visible, so rows
                    // besides the footer are on screen.
                    if (lv.getChildCount() > 1) {
                        page += 1;
                        new TwitterAsync().execute(twitterTag, page.toString());
                    }
                } else {
                    ListView lv = getListView();
                    TextView footer = (TextView) lv.getChildAt(lv.getChildCount()-1);
                    footer.setText("");
                }
            }
        });
        lv.getRefreshableView().setOnItemClickListener(listListener);
    }

    /**
     * params[0] is the account name and params[1] the page number as a string; this task's own
     * page field records which page it fetched.
     */
    private class TwitterAsync extends AsyncTask<String, Integer, Integer> {
        ArrayList<twitter4j.Status> statusList;
        Integer page; 
        String username;
        @Override
        protected void onPreExecute() {
            setHeaderAnimations();
            startLoadingAnimation();
            loadingMore = true;
        }

        @Override
        protected Integer doInBackground(String... params) {
            Twitter mTwitter = TwitterApp.getTwitter(getActivity());
            page = Integer.parseInt(params[1]);
            statusList = new ArrayList<twitter4j.Status>();
            username = params[0];
            ResponseList<twitter4j.Status> statuses;
            try {
                if (page != null) {
                    Paging p = new Paging(page);
                    // Asks for 60 statuses per page.
                    p.setCount(60);
                    statuses = (mTwitter.getUserTimeline(username.replace("@", ""), p));
                } else {
                    statuses = (mTwitter.getUserTimeline(username.replace("@", "")));
                }
            } catch (TwitterException e) {
                Log.e("Guidebook", "Error loading tweets");
                e.printStackTrace();
                // A result of -1 makes onPostExecute skip the list update; it ends the refresh,
                // steps a failed later page back and clears loadingMore.
                return -1;
            }
            for (twitter4j.Status status: statuses) {
                statusList.add(status);
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            stopLoadingAnimation();
            // A failed fetch and a fragment no longer attached both fall to the else branch, so
            // results are dropped when there is no activity.
            if (result != -1 && getActivity() != null) {
                // Footer and adapter are set up once, on the first successful fetch; addFooterView
                // is called before setListAdapter, which older ListView versions require.
                if (!footer) {
                    footer = true;
                    FragmentActivity act = getActivity();
                    TextView tv = new TextView(act);
                    ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    tv.setLayoutParams(lp);
                    tv.setPadding(0, 15, 0, 15);
                    tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    tv.setText("Click to Refresh");
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setTextColor(getResources().getColor(R.color.grayblue));
                    getListView().addFooterView(tv);
                    TwitterAdapter twitterAdapter = new TwitterAdapter(getActivity(), android.R.layout.simple_list_item_1, mTweets);
                    setListAdapter(twitterAdapter);
                }

                PullToRefreshListView lv = (PullToRefreshListView) getView().findViewById(R.id.pullToRefreshListView);
                lv.onRefreshComplete();
                loadingMore = false;
                if (statusList.size() == 0) {
                    // An empty page rolls the counter back so the next attempt asks for the same
                    // page again, never going below 1.
                    if (TwitterStatusFragment.this.page > 1) 
                        TwitterStatusFragment.this.page -= 1;
                    loadingMore = false;
                    lv.onRefreshComplete();
                    
                } else {
                    // Page 1 inserts new statuses at the top in their own order, using i as the
                    // next slot; with the list [C,B] and page 1 returning [E,D,C], the result is
                    // [E,D,C,B]. Later pages append.
                    int i = 0; 
                    for (twitter4j.Status s: statusList) {
                        if (!statusIds.containsKey(s.getId())) {
                            statusIds.put(s.getId(), s.getSource());
                            if (page == 1) {
                                mTweets.add(i, s);
                                i += 1;
                            } else {
                                mTweets.add(s);
                            }
                        }
                    }
                    // The adapter wraps mTweets, so this redraws the rows just added.
                    ArrayAdapter l = (ArrayAdapter) getListAdapter();
                    l.notifyDataSetChanged();
                }
            } else {
                // The counter is lowered only if it still equals this task's page, so a task that
                // failed after a newer page was requested leaves that newer value alone; page 3
                // failing with the counter at 3 leaves it at 2.
                if (page > 1 && page.equals(TwitterStatusFragment.this.page))
                    TwitterStatusFragment.this.page -= 1;
                if (getView() != null)
                    ((PullToRefreshListView) getView().findViewById(R.id.pullToRefreshListView)).onRefreshComplete();
                loadingMore = false;
            }
        }
    }

    /**
     * Returns the status last passed to setCurStatus, or null before any tweet is tapped.
     */
    public static Status getCurStatus() {
        return curStatus;
    }

    public void setCurStatus(Status curStatus) {
        TwitterStatusFragment.curStatus = curStatus;
    }

    /**
     * Ignored while a fetch is running; merged results go through the same dedup in onPostExecute.
     */
    @Override
    public void onRefresh() {
        if (!loadingMore) {
            // Always requests page 1, so new tweets go to the top.
            new TwitterAsync().execute(twitterTag, "1");
        }
    }


}
