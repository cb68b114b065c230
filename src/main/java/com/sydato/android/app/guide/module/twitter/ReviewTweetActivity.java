/*
 * Shows one tweet in full, with its author's picture, name and date, and offers reply and retweet.
 * The tweet arrives either serialized in the intent or from TwitterListFragment.getCurTweet. Its
 * text is rebuilt as HTML in which URLs, media, hashtags and user mentions become anchors, and
 * Html.fromHtml then renders it with clickable links. Reply opens PostTweetActivity with the
 * author's screen name, and retweet is handed to the base class as a Retweet of the shown tweet's
 * id.
 */
package com.sydato.android.app.guide.module.twitter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.twitter.TwitterClient;
import com.sydato.android.app.twitter.TwitterListFragment;
import com.sydato.android.cache.ImageCache;
import com.sydato.android.xml.types.DateUtil;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.TwitterException;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

public class ReviewTweetActivity extends TweetActivity {

    /**
     * The date shows weekday, date, year and time, with the month abbreviated.
     */
    private static final int FLAGS = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;

    /**
     * Set only when the intent carries inspect_tweet; getTweetStatus, setLinks and the reply
     * listener all read it.
     */
    private twitter4j.Status curTweet;
    private TextView tweetTextView;
    /**
     * Passed into the link targets built for hashtags and mentions.
     */
    private String guideId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.review_tweet);
        tweetTextView = (TextView) findViewById(R.id.tweet_text);

        findViewById(R.id.reply_button).setOnClickListener(new ReplyListener());

        fillInExtrasContent();
    }

    /**
     * Reads curTweet, so it needs a tweet loaded by fillInExtrasContent.
     */
    @Override
    protected TweetStatus getTweetStatus() {
        return new Retweet(curTweet.getId());
    }

    @Override
    protected int getPostTweetButtonId() {
        return R.id.retweet_button;
    }

    private void fillInExtrasContent() {
        //Get the bundle
        Bundle extras = getIntent().getExtras();
        // An intent without any extras throws here.
        if (extras == null)
            throw new RuntimeException("No arguments set.");

        guideId = extras.getString("guideId");

        // Without inspect_tweet nothing is filled in and curTweet stays null.
        if (extras.containsKey("inspect_tweet")) {
            DateUtil.initializeTimeFormatter(this);
            Bitmap imageBM;
            // A serialized status takes its picture from ImageCache by profile URL, which may give
            // null. Otherwise the tweet comes from the list fragment and the bitmap from the
            // tweet_image extra.
            if (extras.containsKey("status")) {
                this.curTweet = (twitter4j.Status) extras.getSerializable("status");
                imageBM = ImageCache.getCached(curTweet.getUser().getProfileImageURL());
            } else {
                this.curTweet = TwitterListFragment.getCurTweet();
                imageBM = extras.getParcelable("tweet_image");
            }

            //Set the tweet image.
            ImageView image = (ImageView) findViewById(R.id.tweet_image);
            if (imageBM != null)
                image.setImageBitmap(imageBM);

            //Set the date
            TextView tweet_date = (TextView) findViewById(R.id.tweet_date);
            tweet_date.setText(DateUtils.formatDateTime(this.getApplicationContext(), curTweet.getCreatedAt().getTime(), FLAGS));

            //Set the user name
            TextView tweet_name = (TextView) findViewById(R.id.tweet_name);
            tweet_name.setText(curTweet.getUser().getName());
            
            setLinks();
        }
    }

    private void setLinks() {
        StringBuilder tweetText = new StringBuilder(this.curTweet.getText());
        buildTweet(tweetText);

        tweetTextView.setText(Html.fromHtml(tweetText.toString()));
        tweetTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tweetTextView.setLinkTextColor(Color.argb(255, 80, 80, 80));
    }

    /**
     * Runs four passes in fixed order: URLs, media, hashtags, then mentions. URL and media matches
     * are exact; hashtag and mention matches ignore case. Each pass restarts at 0 and carries
     * forward the position after its last replacement, so repeated entities of one kind match
     * successive occurrences. Because replace skips text inside anchors, a later hashtag or
     * mention whose text occurs within an earlier link is not wrapped again.
     */
    private void buildTweet(StringBuilder tweetText) {
        int index = 0;
        for (URLEntity item : curTweet.getURLEntities()) {
            index = replace(new URLEntityLink(item), tweetText, true, index);
        }

        index = 0;
        for (MediaEntity item : curTweet.getMediaEntities()) {
            index = replace(new MediaEntityLink(item), tweetText, true, index);
        }

        index = 0;
        for (HashtagEntity item : curTweet.getHashtagEntities()) {
            index = replace(new HashtagEntityLink(item), tweetText, false, index);
        }

        index = 0;
        for (UserMentionEntity item : curTweet.getUserMentionEntities()) {
            index = replace(new UserMentionEntityLink(item), tweetText, false, index);
        }
    }

    /**
     * Finds the item's text at or after startAt, outside any anchor, swaps it for the replacement
     * and returns the index just past the inserted HTML. With no such match the text is unchanged
     * and startAt is returned as is.
     */
    private int replace(Link item, StringBuilder tweetText, boolean caseSensitive, int startAt) {
        int index;
        int from = startAt;
        int close;

        // A match inside an anchor written earlier is skipped, and the search resumes after it.
        do {
            if (caseSensitive) {
                index = tweetText.indexOf(item.getText(), from);
            } else {
                index = tweetText.toString().toLowerCase().indexOf(item.getText().toLowerCase(), from);
            }
            // A match counts as inside an earlier anchor when it lies before the end of the first
            // "</a>" that follows the last "<a " before it. In <a href="u">tag</a> tag, "tag"
            // first hits 12, with open 0 and close 15, so from becomes 19. The retry hits 20,
            // which lies outside the anchor and is replaced.
            int open = index < 0 ? -1 : tweetText.lastIndexOf("<a ", index);
            close = open < 0 ? -1 : tweetText.indexOf("</a>", open);
            from = close + 4;
        } while (close >= 0 && index < from);

        if (index < 0) {
            return startAt;
        }

        int endIndex = index + item.getText().length();
        tweetText.replace(index, endIndex, item.getReplacementString());
        // A 23-character URL at 10 replaced by an 80-character anchor returns 90.
        return index + item.getReplacementString().length();
    }

    /**
     * Pairs the literal tweet text to search for with the HTML anchor that replaces it.
     */
    private interface Link {
        String getText();

        String getReplacementString();
    }

    private class URLEntityLink implements Link {
        private final URLEntity item;

        private URLEntityLink(URLEntity item) {
            this.item = item;
        }

        @Override
        public String getText() {
            return item.getURL();
        }

        @Override
        public String getReplacementString() {
            // The href is the expanded URL behind a com.sydato.android.webview: prefix; the
            // visible text is the display URL.
            return "<a href=\"com.sydato.android.webview:#" + item.getExpandedURL() + "\">" + item.getDisplayURL() + "</a>";
        }
    }

    private class MediaEntityLink implements Link {
        private final MediaEntity item;

        private MediaEntityLink(MediaEntity item) {
            this.item = item;
        }

        @Override
        public String getText() {
            return item.getURL();
        }

        /**
         * Targets the media URL behind the same webview prefix used for plain URLs, and shows the
         * display URL.
         */
        @Override
        public String getReplacementString() {
            return "<a href=\"com.sydato.android.webview:#" + item.getMediaURL() + "\">" + item.getDisplayURL() + "</a>";
        }
    }

    private class HashtagEntityLink implements Link {
        private final HashtagEntity item;

        private HashtagEntityLink(HashtagEntity item) {
            this.item = item;
        }

        @Override
        public String getText() {
            return item.getText();
        }

        /**
         * TwitterUtil builds the target from guideId, the tag and the SHARE_TWITTER string; the
         * visible text stays the tag itself.
         */
        @Override
        public String getReplacementString() {
            return "<a href=\"" + TwitterUtil.makeTwitterHashGbUrl(guideId, item.getText(), getString(R.string.SHARE_TWITTER)) + "\">" + item.getText() + "</a>";
        }
    }

    private class UserMentionEntityLink implements Link {
        private final UserMentionEntity item;

        private UserMentionEntityLink(UserMentionEntity item) {
            this.item = item;
        }

        @Override
        public String getText() {
            return item.getScreenName();
        }

        /**
         * Works like hashtags, but the target comes from makeTwitterMentionGbUrl with the screen
         * name.
         */
        @Override
        public String getReplacementString() {
            return "<a href=\"" + TwitterUtil.makeTwitterMentionGbUrl(guideId, item.getScreenName(), getString(R.string.SHARE_TWITTER)) + "\">" + item.getScreenName() + "</a>";
        }
    }

    /**
     * Replying needs a signed-in client; otherwise TwitterClient.login runs with the application
     * context and no screen opens.
     */
    private class ReplyListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (TwitterClient.isSignedIn()) {
                Intent intent = new Intent(view.getContext(), PostTweetActivity.class);
                intent.putExtra("reply", curTweet.getUser().getScreenName());
                startActivity(intent);
            } else {
                TwitterClient.login(getApplicationContext());
            }
        }
    }

    /**
     * Retweets by id, so it refers to whichever tweet was shown when getTweetStatus ran.
     */
    private class Retweet extends TweetStatus {

        private final long tweetId;

        private Retweet(long tweetId) {
            this.tweetId = tweetId;
        }

        @Override
        protected void post() throws TwitterException {
            TwitterClient.getTwitter().retweetStatus(tweetId);
        }
    }
}
