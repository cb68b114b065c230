/*
 * A list fragment shows tweets for the hashtag passed in its arguments: a pull-to-refresh list, a
 * button that opens PostTweetActivity, and a menu that slides over a row when the row is
 * long-pressed. selectedView holds the one row whose menu is open. changeSelectedView, onTouch and
 * onBackPressed each close that menu and clear the field. RetrieveTwitterIconAsync fetches profile
 * icons off the UI thread, stores them in cachedImages and sets them on the row's ImageView.
 * ReplyListener and RetweetListener act on tweets through TwitterApp.
 */
package com.sydato.android.app.twitter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.ModularListFragment;
import com.sydato.android.R;
import com.sydato.android.app.guide.module.twitter.PostTweetActivity;
import com.sydato.android.guide.TwitterActivity;
import com.sydato.android.pulltorefresh.PullToRefreshBase;
import com.sydato.android.pulltorefresh.PullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class TwitterFragment extends ModularListFragment implements PullToRefreshBase.OnRefreshListener {
	protected static final long SEARCH_INTERVAL = 120000L;
	
	protected boolean loadingMore = true;
	protected Integer page = 1;
	protected HashMap<Long, String> tweetIds = new HashMap<Long, String>();
	
	/**
	 * Maps an icon URL to its 50x50 bitmap. The map is written from
	 * RetrieveTwitterIconAsync.doInBackground on a worker thread, so it is a concurrent map.
	 */
	ConcurrentHashMap<String, Bitmap> cachedImages = new ConcurrentHashMap<String, Bitmap>();
	ArrayList<Long> loading = new ArrayList<Long> ();
	protected boolean footer = false;
	/**
	 * Static, so it is shared by every instance. ReplyListener reads it without a null check, so
	 * it must be set before a reply click.
	 */
	protected static twitter4j.Status curTweet;
	ArrayList<twitter4j.Status> mTweets;

	/**
	 * Read from the "hashtag" argument in onActivityCreated and forwarded to PostTweetActivity
	 * when a new tweet is posted.
	 */
	private String twitterTag;
	
	/**
	 * The row whose long-press menu is showing, or null when no menu is open.
	 */
	protected View selectedView;
	
	/**
	 * The view is not attached here (attachToRoot is false); the fragment framework adds it.
	 * onActivityCreated then finds its children through getView().
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Inflate the layout for this fragment
		RelativeLayout list = (RelativeLayout) inflater.inflate(R.layout.twitter_list_layout, container, false);

		return list; 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs an arguments bundle. A missing "hashtag" key leaves twitterTag null, and that null
		// is forwarded as the extra.
		twitterTag = getArguments().getString("hashtag");
		Log.d("Guidebook", "twitterTag: " + twitterTag);

		PullToRefreshListView lv = (PullToRefreshListView) getView().findViewById(R.id.pullToRefreshListView);
		
		 lv.setOnRefreshListener(this);

		 lv.setPullLabel("Pull to Refresh");
		 lv.setRefreshingLabel("Loading Tweets");
		 lv.setReleaseLabel("Release to Refresh");
		 lv.setEmptyView(getView().findViewById(R.id.pullToRefreshEmptyView));
		 
		 lv.setShowIndicator(false);
		 // The listener goes on the inner ListView that the pull-to-refresh wrapper holds, so
		 // long-presses on rows reach ItemLongClickListener.
		 lv.getRefreshableView().setOnItemLongClickListener(new ItemLongClickListener());
		 
		 LinearLayout post = (LinearLayout) getView().findViewById(R.id.tweetButton);
		 post.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(view.getContext(), PostTweetActivity.class);
				i.putExtra("hashtag", twitterTag);
				startActivity(i);
			}
		});
	}


	/**
	 * Closes the open menu, if any, and then opens the menu of view when view is not null. A null
	 * view only closes. A view without a twitter_row child returns early and leaves the current
	 * selection as it was. The row tag must be a ViewHolder.
	 */
	protected void changeSelectedView(View view, boolean LtoR) {
		RelativeLayout layout = null;
		String selectedTag = "";
		
		if (view != null){
			
			layout = (RelativeLayout) view.findViewById(R.id.twitter_row); //clicked on a view row
			if(layout == null)
				return;
		}

		if(selectedView != null) { //deselect current view
			final View layoutMenu = selectedView.findViewById(R.id.longPressMenu);
			final RelativeLayout oldSelectedView = (RelativeLayout) selectedView.findViewById(R.id.twitter_row); 
			// At the end of the slide the old row is shown again and its menu is hidden (GONE), so
			// the menu stops taking space.
			Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.slide_left_in);

			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					oldSelectedView.setVisibility(View.VISIBLE);
					layoutMenu.setVisibility(View.GONE);
				}
			});
			// Cleared before the animation starts, so the code below can store the new selection
			// right away.
			selectedView = null;
			oldSelectedView.startAnimation(anim);
		}
		
		if(view != null) { //select the new view and slide its menu in
			String otherTag = ((ViewHolder) view.getTag()).id;
			if(selectedTag == "" || !selectedTag.equals(otherTag)) {
				selectedView = view;
				final View layoutMenu = view.findViewById(R.id.longPressMenu);
				// The menu becomes visible before the row slides away, so it shows through as the
				// row leaves.
				layoutMenu.setVisibility(View.VISIBLE);
				
				
				Animation anim;
				// ItemLongClickListener passes true, so a long-press uses slide_right_out.
				if(LtoR) {
					anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_right_out);
				} else {
					anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_left_out);
				}
				final RelativeLayout layout1 = layout;
				anim.setAnimationListener(new Animation.AnimationListener() {
			          @Override
			          public void onAnimationEnd(Animation animation) {
	  
				        	  // INVISIBLE rather than GONE keeps the row's height, so the menu
				        	  // underneath stays laid out at the same size.
				        	  layout1.setVisibility(View.INVISIBLE);
		
			        	  }

				         @Override
				          public void onAnimationRepeat(Animation animation) {
			          }

				          @Override
			          public void onAnimationStart(Animation animation) {
			          }
				 });
				layout.startAnimation(anim);
				layoutMenu.requestFocus();
			}
		}

	}
	/**
	 * Builds bitmap for view.
	 * <p>
	 * @param view - is a {@link View} to construct bitmap from.
	 * @return {@link Bitmap} - bitmap of the view.
	 */
	public static Bitmap loadBitmapFromView(View view) {
		// Uses the layout-param width and height as pixel sizes. MATCH_PARENT (-1) or WRAP_CONTENT
		// (-2) would make createBitmap throw, so the view needs fixed positive sizes.
		Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.measure(view.getLayoutParams().width, view.getLayoutParams().height);
		view.draw(canvas);
		return bitmap;
	}
	
	
	@Override
	public void onRefresh() {
		
	}
	
	/**
	 * Returns true only when the touch fell outside the open row and the menu was closed. The
	 * caller can then consume the event.
	 */
	public boolean onTouch(MotionEvent me) {
		if(selectedView != null) {
			TwitterActivity mActivity = (TwitterActivity) getActivity();

			int listHeight = getView().getHeight();
			// The touch Y is moved to screen coordinates by adding the space above the fragment's
			// view. Example: screenHeight 1280 and list height 1000 give an offset of 280. A touch
			// at y=100 becomes 380, which is inside a row at 350 with height 120 (350–470), so the
			// method returns false. A touch at y=300 becomes 580, which is outside, so the menu
			// closes.
			int topOffset = mActivity.screenHeight - listHeight;
			int[] location = new int[2];
			selectedView.getLocationOnScreen(location);
			int touchY = (int) me.getY() + topOffset;
			if(location[1] < touchY && location[1] + selectedView.getHeight() > touchY) {
				//do nothing
			} else {
				changeSelectedView(null, false);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs the same closing slide as changeSelectedView. Returns true only if a menu was open, so
	 * the activity can consume the back press.
	 */
	public boolean onBackPressed() {
		if(selectedView != null) {
			
			final View layoutMenu = selectedView.findViewById(R.id.longPressMenu);
			final RelativeLayout layout = (RelativeLayout) selectedView.findViewById(R.id.twitter_row); 
			
			Animation anim = AnimationUtils.loadAnimation(selectedView.getContext(), R.anim.slide_left_in);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					layout.setVisibility(View.VISIBLE);
					layoutMenu.setVisibility(View.GONE);
				}
			});
			selectedView = null;
			layout.startAnimation(anim);
			return true;
		}
		return false;
	}

	/**
	 * Stored as the row's tag. changeSelectedView reads id from it.
	 */
	protected class ViewHolder {
		TextView tweet_date;
		TextView tweet_text;
		ImageView tweet_image;
		TextView tweet_name;
		String id;
	}

	
	/**
	 * params[0] is the icon URL. The id field must be set before execute, because it is the tag
	 * used to find the row's ImageView. The loading animation starts in onPreExecute and is
	 * stopped on both paths of onPostExecute.
	 */
	protected class RetrieveTwitterIconAsync extends AsyncTask <Object,Integer,Boolean> {
		ImageView tweet_image;
		String url;
		Bitmap bm;
		Long id;
		String username;

		@Override
		protected void onPreExecute() {
			startLoadingAnimation();
		}
		
		protected Bitmap getBitmapFromURL(String src) {
			Bitmap bm = null;

			try {
				String urlStr = src.trim();
				if (!urlStr.startsWith("http")) {
				    urlStr = "http://".concat(urlStr);
				}
			    URL url = new URL(urlStr);

				// Rebuilding through the multi-argument URI constructor quotes characters a URL
				// path may not hold, such as spaces.
				URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost().trim(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				url = uri.toURL();    
			    if (url != null) {
			        InputStream is = (InputStream) url.getContent();
			        try {
			            bm = BitmapFactory.decodeStream(is);
			        } finally {
			            is.close();
			        }
			    }
			} catch (MalformedURLException e1) {
		        Log.e ("Guidebook", "Error loading bitmap (malformed) : " + e1.getMessage());
				
			} catch (IOException e) {
		        Log.e ("Guidebook", "Error loading bitmap: " + e.getMessage());
			} catch (URISyntaxException e) {
				Log.e ("Guidebook", "Error loading bitmap (uri) : " + e.getMessage());
			}
			// Any of the caught exceptions, or data that cannot be decoded, leaves bm null.
			// Otherwise the image is scaled to exactly 50x50, whatever its aspect ratio.
			if(bm != null)
				bm = Bitmap.createScaledBitmap(bm, 50, 50, true);
			
			return bm;
		}
		

		@Override
		protected Boolean doInBackground(Object... params) {
			url = (String) params[0];
			bm = getBitmapFromURL(url);
			if (url != null) {
				if(bm != null)
					cachedImages.put(url, bm);
				else 
					Log.e("Guidebook", "Did not get an image from url: " + url);
			}
			// Runs after the cache update whether or not an image was found.
			loading.remove(url);
			
			ListView lv = null;
			try {
				// getListView throws IllegalStateException when the fragment has no content view,
				// for example after it was torn down.
				lv = getListView();
			} catch (IllegalStateException e) {
				Log.e("Guidebook", "Illegal State Exception: cannot get list view");
			}
			if(lv != null && id != null) {
				try {
					tweet_image = (ImageView) lv.findViewWithTag(id);
				} catch (java.lang.NullPointerException e2) {
					Log.e ("Guidebook", "java.lang.NullPointerException:   ViewGroup.findViewWithTagTraversal(ViewGroup.java:1873)");
					tweet_image = null;
				}
			}
			// Always true. A failed lookup leaves tweet_image null, and onPostExecute then tries
			// again on the UI thread.
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Looks the ImageView up again on the UI thread. If the list is gone, it stops the
			// animation and returns without setting an image.
			if(tweet_image == null){
				ListView lv;
				try {
					lv = getListView();
				} catch (IllegalStateException e) {
					stopLoadingAnimation();
					return;
				}
				if(lv != null) {
					tweet_image = (ImageView) lv.findViewWithTag(id);
				}
			}
			if(tweet_image != null && tweet_image.getTag().equals(id) && bm != null)//the row may have been reused for another tweet
				tweet_image.setImageBitmap(bm);
			stopLoadingAnimation();
			}
		}
	
	/**
	 * Returns false, so the long-press is not consumed and other handlers can still act on it.
	 */
	protected class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view,
				int position, long id) {
	
			changeSelectedView(view, true);

			return false;
	
		}

	}
	
	protected class ReplyListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// A new TwitterApp is built on each click. Without an access token the click starts
			// authorization and does not go on to the reply screen.
			TwitterApp mTwitter = new TwitterApp(getActivity(), "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
			if(mTwitter.hasAccessToken()) {
				Intent i = new Intent(view.getContext(), PostTweetActivity.class);
				i.putExtra("reply", curTweet.getUser());
				startActivity(i);
			} else {
				mTwitter.authorize();
			}
			
		}
		
	}
	
	protected class RetweetListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			TwitterApp mTwitter = new TwitterApp(getActivity(), "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
			if(mTwitter.hasAccessToken()) {
				try {
					// The view tag must be a String whose first two characters precede the status
					// id. Example: a tag of "rt123456" retweets status 123456.
					mTwitter.retweetStatus(Long.parseLong(((String) view.getTag()).substring(2)));
					Toast.makeText(getActivity(), getString(R.string.TWITTER_POST_SUCCESS), Toast.LENGTH_LONG).show();
				} catch(Exception e) {
					if(e.getMessage() != null && e.getMessage().contains("duplicate")) {
						Toast.makeText(getActivity(), getString(R.string.TWITTER_POST_FAILED_DUPLICATE), Toast.LENGTH_LONG).show();
					}
					e.printStackTrace();
				}
			} else {
				mTwitter.authorize();
			}
		}
		
	}
}
