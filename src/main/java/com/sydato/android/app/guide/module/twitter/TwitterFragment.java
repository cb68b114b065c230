/*
 * Lists tweets for a spinner of hashtags and users taken from the fragment arguments. Choosing an
 * item calls showTweets. When signed in, that cancels any running StatusRequest, clears the list
 * and starts a new request. Results, failures and load-more requests arrive as EventBus events on
 * the main thread. statusRequestTask doubles as the loading flag, and paging from the latest batch
 * drives further pages. Login and logout events switch between the login panel and the list, and
 * add or remove the post and logout menu items. The chosen spinner index is saved per guide and
 * restored on resume.
 */
package com.sydato.android.app.guide.module.twitter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.guide.module.SpinnerFragment;
import com.sydato.android.app.twitter.TwitterClient;
import com.sydato.android.app.twitter.TwitterLoggedIn;
import com.sydato.android.app.twitter.TwitterLoggedOut;
import com.sydato.android.app.twitter.TwitterLoginFailed;
import com.sydato.android.app.twitter.TwitterRequestFailed;
import com.sydato.android.views.HeaderSpinner;

import de.greenrobot.event.EventBus;

public class TwitterFragment extends SpinnerFragment<TwitterFragment.Item> implements TwitterView {

    /**
     * Key for the saved spinner index, stored in a preferences file named per guide.
     */
    private static final String TWITTER_FILTER = "TWITTER_FILTER";

    private StatusRequest statusRequestTask = null;
    private TwitterFragmentView view;
    private SharedPreferences preferences;
    /**
     * Null until the first batch for the current filter arrives, and reset whenever the filter
     * changes.
     */
    private Paging paging = null;
    private String currentFilter;
    /**
     * Cleared in onPause, so a ShowStatus event posted while another screen is in front does not
     * open the review screen.
     */
    private boolean isThisFragmentActive = true;

    private Menu menu;

    /**
     * A non-null task means a request is in flight. It is cleared when statuses for the
     * current filter arrive or when a request fails.
     */
    public boolean isLoading() {
        return statusRequestTask != null;
    }

    public void onEventMainThread(StatusesReceived event) {
        // Events for an earlier filter are dropped, so a late response from a previous selection
        // is never mixed into the current list.
        if (event.matches(currentFilter)) {
            paging = event.paging;
            view.addStatuses(event.statuses);
            statusRequestTask = null;
        }
    }

    public void onEventMainThread(TwitterRequestFailed event) {
        Toast.makeText(getActivity(), R.string.COULD_NOT_CONNECT_TO_TWITTER, Toast.LENGTH_LONG).show();
        // Clearing the task lets a later LoadMore or selection start a new request; this handler
        // does not check the filter.
        statusRequestTask = null;
    }

    public void onEventMainThread(LoadMore event) {
        // Only one page request runs at a time; the task returned by next() becomes the in-flight
        // marker.
        if (!isLoading() && paging.hasNext()) {
            statusRequestTask = paging.next();
        }
    }

    public void onEventMainThread(TwitterLoginFailed event) {
        view.showLogin();
    }

    public void onEventMainThread(TwitterLoggedIn event) {
        getResults(currentFilter);
        addPostTweetToMenu();
        addLogoutToMenu();
    }

    public void onEventMainThread(TwitterLoggedOut event) {
        view.showLogin();
        menu.removeItem(R.id.post_tweet);
        menu.removeItem(R.id.logout);
    }

    public void onEventMainThread(ShowStatus event) {
        if (isThisFragmentActive) {
            final Intent intent = new Intent(getActivity(), ReviewTweetActivity.class);
            intent.putExtra("guideId", Integer.toString(getGuide().getGuideId()));
            intent.putExtra("inspect_tweet", 0);
            intent.putExtra("status", event.status);
            startActivity(intent);
        }
    }

    @Override
    public void showTweets(final String filter) {
        currentFilter = filter;
        paging = null;

        if (TwitterClient.isSignedIn()) {
            getResults(filter);
        } else {
            view.showLogin();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_twitter, container, false);
        this.view = new TwitterFragmentView(view);
        // Mode 0 is MODE_PRIVATE; for guide 12 the file is named "TWITTER12", so each guide
        // remembers its own selection.
        preferences = getActivity().getSharedPreferences("TWITTER" + getGuide().getGuideId(), 0);
        populateSpinner(getArguments(), view);

        // The view is registered too, so it receives BitmapDownloaded events; both registrations
        // are undone in onDestroyView.
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(this.view);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(view);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the last saved index, or 0 (the first spinner item) when none was saved.
        setSelection(getSelectedFilterIndex());
        isThisFragmentActive = true;
    }

    @Override
    public void onPause() {
        isThisFragmentActive = false;
        super.onPause();
    }

    @Override
    public void onItemClicked(Item item) {
        showTweets(item.getName());
        // commit() writes synchronously, so the saved index is up to date before the next onResume
        // reads it.
        setSelectedFilterIndex(item.getIndex());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Kept so the login and logout event handlers can add or remove items later.
        this.menu = menu;
        if (TwitterClient.isSignedIn()) {
            addPostTweetToMenu();
            addLogoutToMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.logout:
                TwitterClient.logout();
                break;
            case R.id.post_tweet:
                postTweet();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addLogoutToMenu() {
        // Order 200 sorts it after items with lower order; it always stays in the overflow menu.
        menu.add(Menu.NONE, R.id.logout, 200, R.string.TWITTER_LOGOUT).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    private void addPostTweetToMenu() {
        menu.add(Menu.NONE, R.id.post_tweet, Menu.NONE, R.string.TWITTER_POST)
                .setIcon(R.drawable.ic_action_post)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    private void postTweet() {
        if (TwitterClient.isSignedIn()) {
            Intent i = new Intent(getActivity(), PostTweetActivity.class);
            // The filter keeps its prefix, e.g. "#android" or "@someuser".
            i.putExtra(TweetActivity.HASHTAG, currentFilter);
            startActivity(i);
        } else {
            TwitterClient.login(getActivity().getApplicationContext());
        }
    }

    private int getSelectedFilterIndex() {
        return preferences.getInt(TWITTER_FILTER, 0);
    }

    private void setSelectedFilterIndex(int index) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(TWITTER_FILTER, index);
        edit.commit();
    }

    private void getResults(final String filter) {
        // The previous task is cancelled before it is replaced, so at most one status request is
        // tracked.
        cancelLoading();
        view.showLoading();
        view.clearStatuses();
        statusRequestTask = StatusRequest.getRequest(filter);
        statusRequestTask.execute();
    }

    private void cancelLoading() {
        if (statusRequestTask != null)
            statusRequestTask.cancel(true);
    }

    private void populateSpinner(final Bundle extras, View view) {
        initSpinner(view);
        if (extras != null) {
            // One counter spans both loops, so users are numbered after hashtags, and empty
            // entries use no index. For example, hash "a,,b" and username "c" give "#a"=0, "#b"=1,
            // "@c"=2.
            int index = 0;
            if (extras.containsKey("hash")) {
                final String[] hashTags = extras.getString("hash").split(",");
                for (final String hashTag : hashTags) {
                    if (!TextUtils.isEmpty(hashTag)) {
                        addItem(new Item("#" + hashTag, index++));
                    }
                }
            }

            if (extras.containsKey("username")) {
                final String[] usernames = extras.getString("username").split(",");
                for (final String username : usernames) {
                    if (!TextUtils.isEmpty(username)) {
                        addItem(new Item("@" + username, index++));
                    }
                }
            }
        }
    }

    /**
     * index is the item's spinner position, which is what gets saved as the selected filter.
     */
    public static class Item implements HeaderSpinner.Item {
        private final String name;
        private final int index;

        public Item(final String name, final int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }
    }
}
