/*
 * Shows tweets matching a hashtag in a pull-to-refresh list and opens a selected tweet for review.
 * TwitterAsync fetches one batch in the background. Page 1 results are merged at the top, and
 * later pages ask for tweets older than the last one listed and append them. The shared
 * loadingMore flag is set in onPreExecute and cleared in onPostExecute, and the item click,
 * last-item and refresh handlers all check it so that fetches do not overlap. The first successful
 * fetch installs the footer and the adapter over mTweets. Later fetches change mTweets and notify
 * that adapter.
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
import com.sydato.android.app.guide.module.twitter.ReviewTweetActivity;
import com.sydato.android.pulltorefresh.PullToRefreshBase;
import com.sydato.android.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import twitter4j.MediaEntity;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.URLEntity;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterListFragment extends TwitterFragment {

	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	private String twitterTag;

	/**
	 * Starts true, so footer clicks and scroll-to-end loads are ignored until the first fetch
	 * started in onActivityCreated has finished.
	 */
	private boolean loadingMore = true;
	/**
	 * The page last requested. It goes up before an older-page fetch and back down when that fetch
	 * returns no tweets.
	 */
	private Integer page = 1;
	ArrayList<Status> mTweets;
	/**
	 * The ids of every tweet already placed in mTweets, used as a seen-set. Overlapping search
	 * results are skipped rather than listed twice.
	 */
	private HashMap<Long, String> tweetIds= new HashMap<Long, String>();

	AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
			// Row 0 is not a tweet, and tweet rows are offset by one, which is why the tweet is
			// read at pos-1 below.
			if(position!=0) {
				// A position past the last tweet is the footer row. With 20 tweets, rows 1–20 are
				// tweets and row 21 is the footer, so 21 > 20 loads the next page.
				if(position > mTweets.size() && !loadingMore) {
					// Get some fresh, new tweets, they should be older than the
					// ones we have.
					page++;

					PullToRefreshListView lv = (PullToRefreshListView) getView().findViewById(R.id.pullToRefreshListView);
					lv.setRefreshing();
					new TwitterAsync().execute(twitterTag, page.toString());
				}
				else if(position <= mTweets.size()) {
					// Handle standard tweet selection.
					ImageView iv = (ImageView) view.findViewById(R.id.tweet_image);
					int pos = listView.getPositionForView(view);
					// The drawing cache is switched on only for the capture, so loadBitmapFromView
					// can copy the avatar as shown. The bitmap then travels in the intent.
					iv.setDrawingCacheEnabled(true);
					iv.buildDrawingCache(true);
					Bitmap b = TwitterFragment.loadBitmapFromView(iv);
					iv.setDrawingCacheEnabled(false);
					
					ModularFragmentActivity mActivity = (ModularFragmentActivity) getActivity();
					Intent i = new Intent(getActivity(),ReviewTweetActivity.class);
					i.putExtra("guideId", mActivity.mGuideSummary.id);
					i.putExtra("inspect_tweet",0);
					i.putExtra("tweet_image", b);
					// The Status itself is handed over through the static curTweet rather than the
					// intent, so it must be set before startActivity.
					TwitterListFragment.this.setCurTweet(((Status)getListAdapter().getItem(pos-1)));
					startActivity(i);
				}
			}
		}
	};


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Get the twitter tag.
		twitterTag = getArguments().getString("hashtag");
		PullToRefreshListView lv = (PullToRefreshListView) getView().findViewById(R.id.pullToRefreshListView);
		mTweets = new ArrayList<Status>();
		// Get the first batch of tweets.
		new TwitterAsync().execute(twitterTag, "1");

		// Attach a listener onto the end of the list, to grab more tweets.
		lv.setOnLastItemVisibleListener( new PullToRefreshBase.OnLastItemVisibleListener(){

			// Listener-local state: the item count at the last load it triggered and when its
			// interval last started.
			private int prevTotalItemCount = 0;
			private long lastSearch = 0;

			@Override
			public void onLastItemVisible() {
				//Get the time between searches
				boolean justSearched = true;
				// lastSearch starts at 0, so the first call always starts a new interval and may
				// search.
				long time = Calendar.getInstance().getTimeInMillis();
				// Within SEARCH_INTERVAL (two minutes), an unchanged item count means no new search
				// is started.
				if(time > lastSearch + SEARCH_INTERVAL) {
					lastSearch = Calendar.getInstance().getTimeInMillis();
					justSearched = false;
				}
				int totalItemCount = getListView().getAdapter().getCount();
				// Skips loading while a fetch runs, or when nothing was added and the interval has
				// not passed. Either way the footer text is blanked.
				if(loadingMore || (prevTotalItemCount==totalItemCount && justSearched)){
					ListView lv = getListView();
					// The last visible child is taken to be the footer TextView.
					TextView footer = (TextView) lv.getChildAt(lv.getChildCount()-1);
					footer.setText("");
				}
				else {
					prevTotalItemCount = totalItemCount;
					ListView lv = getListView();
					TextView footer = (TextView) lv.getChildAt(lv.getChildCount()-1);
					footer.setText(getString(R.string.LOADING));
					// Requires something besides the footer on screen before asking for an older
					// page.
					if(lv.getChildCount() > 1) {
						page++;
						new TwitterAsync().execute(twitterTag, page.toString());
					}
				}
			}
		});
		
		lv.getRefreshableView().setOnItemClickListener(listListener);
	}

	/*
	 * Scaffolding to have a Tweet pass through from the Selection page, to the 
	 * Review page. 
	 */
	public static Status getCurTweet() {
    	// Static, so it outlives this fragment and can be read from the review screen.
    	return curTweet;
    }

	public void setCurTweet(Status curTweet) {
    	TwitterListFragment.curTweet = curTweet;
    }
	
	// Reload the list from the first page.
	@Override
	public void onRefresh() {
		// Asks for page 1, whose results go on top of the list. It does nothing while another
		// fetch is running.
		if(!loadingMore)
			new TwitterAsync().execute(twitterTag, "1");
	}

	/**
	 * Shares the mTweets list itself, so tweets added to mTweets appear after
	 * notifyDataSetChanged.
	 */
	protected class TwitterAdapter extends ArrayAdapter<Status> {

		private ArrayList<Status> tweets;

		@Override
		public Status getItem(int position) {
			return tweets.get(position);
		}

		public TwitterAdapter(Context context, int textViewResourceId,ArrayList<Status> tweetList) {
			super(context, textViewResourceId, tweetList);
			this.tweets = tweetList;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Retrieve/Inflate a view.
			View v = convertView;
			ViewHolder vh;
			// A row is inflated once, and its child lookups are cached in a ViewHolder kept as the
			// view's tag, for reuse when the row is recycled.
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(getActivity());
				v = vi.inflate(R.layout.twitter_row, parent, false);
				vh = new ViewHolder();
				vh.tweet_date = (TextView) v.findViewById(R.id.tweet_date);
				vh.tweet_name = (TextView) v.findViewById(R.id.tweet_name);
				vh.tweet_text = (TextView) v.findViewById(R.id.tweet_text);
				vh.tweet_image = (ImageView) v.findViewById(R.id.tweet_image);
				v.setTag(vh);
			}
			else
				vh = (ViewHolder) v.getTag();
			
			// Get the tweet, and then load the appropriate text/image.
			Status current = getItem(position);
			String url = current.getUser().getProfileImageURL();

			// Fill the row only if it has an image view.
			if(vh.tweet_image!=null) {
				// Rows are recycled, so the tag records which tweet this image view currently
				// shows.
				vh.tweet_image.setTag(current.getId());
				// Cached images are keyed by profile image URL, while in-flight downloads at 225
				// are keyed by tweet id.
				Bitmap b = cachedImages.get(url);
				long id = current.getId();
				
				// The date is relative to how long ago the tweet was created.
				String time = DateUtils.getRelativeTimeSpanString(current.getCreatedAt().getTime(),(new Date()).getTime(),1000L,DateUtils.FORMAT_ABBREV_RELATIVE).toString();
				vh.tweet_date.setText(time);
				vh.tweet_name.setText(current.getUser().getName());
				String text = applyEntities(current);
				vh.tweet_text.setText(text);
				
				// Lastly, set up the buttons.
				// Retweet
				View retweet = v.findViewById(R.id.retweet);
				// For example, tweet id 123 gives the tag "rt123".
				retweet.setTag("rt"+current.getId());
				retweet.setOnClickListener(new RetweetListener());
				
				// Reply
				View reply = v.findViewById(R.id.reply);
				reply.setOnClickListener(new ReplyListener());
				
				// Three cases: cached bitmap, download already running for this tweet, or start a
				// download.
				if(b!=null)
					vh.tweet_image.setImageBitmap(b);
				
				// The image has been downloading.
				else if(loading.contains(id)) {
					vh.tweet_image.setImageResource(R.drawable.textured_bgd_light);
				}
				
				// Asynchronously grab the image for the user.
				else {
					// A placeholder is shown meanwhile. Recording the id in loading keeps later
					// binds of this tweet from starting a second download.
					vh.tweet_image.setImageResource(R.drawable.textured_bgd_light);
					RetrieveTwitterIconAsync iconDownloader = new RetrieveTwitterIconAsync();
					iconDownloader.id = id;
					iconDownloader.username = current.getUser().getName();
					iconDownloader.tweet_image = vh.tweet_image;

					iconDownloader.execute(url);
					loading.add(id);
				}
				vh.id = current.getId()+"";
			}

			return v;
		}

		/**
		 * Replaces each short link in the text with its display form. replaceFirst treats the link
		 * as a regular expression and changes only its first match.
		 */
		private String applyEntities(Status current) {
			MediaEntity[] me = current.getMediaEntities();
			URLEntity[] ue = current.getURLEntities();
			String temp = current.getText();
			if(ue!=null) {
				for(URLEntity cur: ue) {
					temp = temp.replaceFirst(cur.getURL().toString(), cur.getDisplayURL());
				}
			}
			if(me!=null) {
				for(MediaEntity cur: me) {
					temp = temp.replaceFirst(cur.getURL().toString(), cur.getDisplayURL());
				}
			}
			return temp;
		}

	}
	
	/**
	 * params[0] is the query, params[1] the page number. Pages after the first ask for tweets older
	 * than the last one listed; the number also decides whether new tweets go to the top.
	 */
	private class TwitterAsync extends AsyncTask<String, Integer, Integer> {

		ArrayList<twitter4j.Status> hashList;
		String queryString;
		/**
		 * Shadows the fragment's page. It decides top insertion in onPostExecute, while the
		 * rollback there uses TwitterListFragment.this.page.
		 */
		Integer page;
		long maxId;

		@Override 
		protected void onPreExecute() {
			setHeaderAnimations();
			startLoadingAnimation();
			loadingMore = true;
			// Runs on the UI thread before the search. Taking the oldest listed id minus one
			// excludes that tweet, so last id 1000 gives maxId 999. An empty list gives -1, which
			// the check at 298 ignores.
			maxId = mTweets.isEmpty() ? -1 : mTweets.get(mTweets.size()-1).getId() - 1;
		}

		@Override
		protected Integer doInBackground(String... params) {

			// twitter4j 4 searches only with credentials: the app's own token (as in TwitterApp).
			Twitter mTwitter = new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey(CONSUMER_KEY).setOAuthConsumerSecret(CONSUMER_SECRET).build()).getInstance(new AccessToken(TwitterApp.ACCESS_TOKEN, TwitterApp.ACCESS_SECRET));

			// Set up the variables. 
			page = Integer.parseInt(params[1]);
			hashList = new ArrayList<twitter4j.Status>();
			queryString = params[0];

			// Set up the query.
			Query query;
			query = new Query(params[0]);
			// Only pages after the first, with a known oldest tweet, are limited to older tweets.
			if(page > 1 && maxId > 0)
				query.setMaxId(maxId);
			
			// Asks for up to 60 tweets per search.
			query.setCount(60);
			Log.e("Guidebook","rpp: "+query.getCount());

			// Get the tweet results.
			try {
				QueryResult result = mTwitter.search(query);
				for(twitter4j.Status tweet: result.getTweets()) {
					Log.e("Guidebook","tweet: "+tweet.getText());
					hashList.add(tweet);
				}

			} catch (TwitterException e) {
				Log.e("Guidebook","TwitterException: search for: "+queryString+"   message: "+e.getErrorMessage());
				if(e.isCausedByNetworkIssue())
					Log.e("Guidebook","Network issue");
				e.printStackTrace();
				// -1 marks a failed search; onPostExecute then only clears loadingMore and ends the refresh.
				return -1;
			}
			return 1;


		}

		@Override
		protected void onPostExecute(Integer result) {
			stopLoadingAnimation();

			// A failed search or a detached fragment only clears the flag and ends the refresh
			// animation when a view still exists.
			if(result==-1||getActivity()==null) {
				loadingMore = false;
				if(getView()!=null)
					((PullToRefreshListView) getView().findViewById(R.id.pullToRefreshListView)).onRefreshComplete();
				return;
			}
			else if(!footer) {
				// Happens once. The footer is added before setListAdapter because older ListView
				// versions accept footer views only before an adapter is set.
				footer = true;
				FragmentActivity activity = getActivity();
				TextView tv = new TextView(activity);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 
						AbsListView.LayoutParams.FILL_PARENT);
				tv.setLayoutParams(lp);
				tv.setPadding(0, 15, 0, 15);
				tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
				tv.setText("Click to Refresh");
				tv.setBackgroundColor(Color.WHITE);
				tv.setTextColor(getResources().getColor(R.color.grayblue));
				getListView().addFooterView(tv);

				ArrayAdapter<twitter4j.Status> twitterAdapter = new TwitterAdapter(TwitterListFragment.this.getActivity(), android.R.layout.simple_list_item_1, mTweets);
				setListAdapter(twitterAdapter);
			}
			
			PullToRefreshListView lv = (PullToRefreshListView) getView().findViewById(R.id.pullToRefreshListView);

			
			// TODO: Add no tweets message.
			
			lv.onRefreshComplete();
			loadingMore = false;
				// No results roll the page back, so the next scroll-to-end retries the same page.
				if(hashList.size() == 0 ) {
					if(TwitterListFragment.this.page!=0)
						TwitterListFragment.this.page--;
					loadingMore = false;
					lv.onRefreshComplete();
					
				}
				else {
					// Page 1 tweets are inserted at 0, 1, 2… so that they keep their result order
					// above older ones. Existing [A,B] plus new [X,Y] gives [X,Y,A,B]. Skipped
					// duplicates do not advance i.
					int i = 0;
					for(twitter4j.Status t: hashList) {
						if(!tweetIds.containsKey(t.getId())) {
							tweetIds.put(t.getId(), t.getUser().getName());
							
							// If it is the first result, then put the tweets on the top.
							if(page == 1) {
								mTweets.add(i, t);
								i++;
							}
							else 
								mTweets.add(t);
						}
					}
				((ArrayAdapter<twitter4j.Status>)TwitterListFragment.this.getListAdapter()).notifyDataSetChanged();
			}

		}
	}
}
