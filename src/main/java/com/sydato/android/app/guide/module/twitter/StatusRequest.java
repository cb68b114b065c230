/*
 * Fetches a page of tweets off the main thread and posts it as a StatusesReceived event. A filter
 * starting with @ reads that user's timeline, 20 per page; anything else runs a search. Each
 * result carries a Paging that can start the following request. Failures become
 * TwitterRequestFailed or TwitterLoginFailed events instead of results.
 */
package com.sydato.android.app.guide.module.twitter;

import android.os.AsyncTask;

import com.sydato.android.app.twitter.TwitterClient;
import com.sydato.android.app.twitter.TwitterLoginFailed;
import com.sydato.android.app.twitter.TwitterRequestFailed;

import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.TwitterException;

public abstract class StatusRequest extends AsyncTask<Void, Void, StatusesReceived> {

    /**
     * Page size for timelines, and also the test for whether another page may exist.
     */
    private static final int COUNT = 20;

    protected abstract StatusesReceived retrieveStatuses() throws TwitterException;

    @Override
    protected StatusesReceived doInBackground(Void... voids) {
        // A TwitterException posts TwitterRequestFailed, and any other exception posts
        // TwitterLoginFailed. Both cases return null, so onPostExecute posts nothing.
        try {
            return retrieveStatuses();
        } catch (TwitterException e) {
            new TwitterRequestFailed().post();
            e.printStackTrace();
        } catch (Exception e) {
            new TwitterLoginFailed().post();
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(StatusesReceived statusesReceived) {
        // Runs on the main thread; a cancelled task or a failed fetch posts no result.
        if (!(isCancelled() || statusesReceived == null)) {
            statusesReceived.post();
        }
    }

    public static StatusRequest getRequest(String filter, Query nextQuery) {
        return new TwitterSearchTask(filter, nextQuery);
    }

    public static StatusRequest getRequest(String filter, int page) {
        return new TwitterTimelineTask(filter, page);
    }

    public static StatusRequest getRequest(String filter) {
        // "@guide" reads page 1 of the timeline for guide, while "android" searches for that text.
        return filter.startsWith("@") ? new TwitterTimelineTask(filter, 1) : new TwitterSearchTask(filter);
    }

    private static class TwitterTimelineTask extends StatusRequest {

        private final String filter;
        private final int page;

        public TwitterTimelineTask(String filter, int page) {
            this.filter = filter;
            this.page = page;
        }

        @Override
        protected StatusesReceived retrieveStatuses() throws TwitterException {
            // substring(1) drops the first character, so the filter is expected to start with @.
            ResponseList<twitter4j.Status> statuses = TwitterClient.getTwitter().getUserTimeline(filter.substring(1), new twitter4j.Paging(page, COUNT));
            // A short page marks the end: 13 statuses on page 2 gives noMore, while 20 gives a
            // paging for page 3.
            Paging paging = statuses.size() < COUNT
                    ? TimelinePaging.noMore()
                    : TimelinePaging.hasMore(filter, page);
            return new StatusesReceived(filter, statuses, paging);
        }
    }

    private static class TwitterSearchTask extends StatusRequest {

        private final String filter;
        private final Query query;

        public TwitterSearchTask(String filter) {
            this.filter = filter;
            this.query = new Query(filter);
        }

        public TwitterSearchTask(String filter, Query query) {
            this.filter = filter;
            this.query = query;
        }

        @Override
        protected StatusesReceived retrieveStatuses() throws TwitterException {
            QueryResult queryResult = TwitterClient.getTwitter().search(query);
            List<twitter4j.Status> statuses = queryResult.getTweets();
            // SearchPaging treats a null follow-up query as the last page.
            return new StatusesReceived(filter, statuses, new SearchPaging(filter, queryResult.nextQuery()));
        }

    }
}
