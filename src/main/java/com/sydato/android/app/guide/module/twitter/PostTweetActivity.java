/*
 * Screen for writing and sending a tweet, with a live count of the characters left. onCreate loads
 * the layout, wires the cancel button and the counter, then prefills the text box from intent
 * extras for a hashtag, a reply or a ready message. The base class gets the tweet to send through
 * getTweetStatus. That method wraps the box's text at the moment of the call in a PostTweet, whose
 * post() calls updateStatus. The base class learns which button sends it from
 * getPostTweetButtonId.
 */
package com.sydato.android.app.guide.module.twitter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.twitter.TwitterClient;

import twitter4j.TwitterException;

public class PostTweetActivity extends TweetActivity {

    private EditText tweet_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.twitter);

        // The field must be set before attachUiListeners and fillInExtrasContent, because both use
        // it.
        this.tweet_text = (EditText) this.findViewById(R.id.post_tweet_text);

        attachUiListeners();
        fillInExtrasContent();
    }

    @Override
    protected TweetStatus getTweetStatus() {
        return new PostTweet(tweet_text.getText().toString());
    }

    @Override
    protected int getPostTweetButtonId() {
        return R.id.tweet_button;
    }

    private void attachUiListeners() {
        Button cancel = (Button) this.findViewById(R.id.cancelTweet);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostTweetActivity.this.finish();
            }
        });

        tweet_text.addTextChangedListener(new TweetCharCounter());
    }

    /**
     * Each extra that is present replaces the whole text, so when several are given the later
     * block wins: message over reply over hashtag. Only hashtag and reply change the title.
     */
    private void fillInExtrasContent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("hashtag")) {
            this.setTitle(getString(R.string.TWITTER_POST));
            final String hashtag = extras.getString("hashtag");
            // A value containing @ goes first, with the cursor after its trailing space: "@guide"
            // gives "@guide " and cursor 7. Otherwise the tag follows a leading space and the
            // cursor sits at 0, before that space.
            if(hashtag.contains("@")) {
                tweet_text.setText(hashtag + " ");
                tweet_text.requestFocus();
                tweet_text.setSelection(hashtag.length() + 1);
            } else {
                tweet_text.setText(" " + hashtag);
                tweet_text.requestFocus();
                tweet_text.setSelection(0);
            }
        }

        if (extras != null && extras.containsKey("reply")) {
            final String screenName = extras.getString("reply");
            this.setTitle(getString(R.string.TWITTER_REPLY));
            tweet_text.setText("@" + screenName + " ");
            tweet_text.requestFocus();
            // The cursor lands after "@", the name and the space: for "bob" the text is "@bob "
            // and the position is 3 + 2 = 5.
            tweet_text.setSelection(screenName.length() + 2);
        }

        if (extras != null && extras.containsKey("message")) {
            final String message = extras.getString("message");
            tweet_text.setText(extras.getString("message"));
            tweet_text.requestFocus();
            tweet_text.setSelection(message.length());
        }

    }

    /**
     * Sends the text captured when getTweetStatus ran, not whatever the box holds later.
     */
    private class PostTweet extends TweetStatus {

        private final String status;

        private PostTweet(String status) {
            this.status = status;
        }

        @Override
        protected void post() throws TwitterException {
            TwitterClient.getTwitter().updateStatus(status);
        }
    }

    /**
     * Shows 140 minus the current length in tweet_length; the before and after hooks do nothing.
     */
    private class TweetCharCounter implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            Integer len = charSequence.length();
            Integer remaining = 140 - len;
            TextView t = (TextView) findViewById(R.id.tweet_length);
            // More than 10 left keeps the focusedList colour. Ten or fewer, including negative
            // counts past the limit, turns red: 131 characters leaves 9 and shows red.
            if (remaining > 10) {
                t.setTextColor(getResources().getColor(R.color.focusedList));
                t.setText(remaining.toString());
            } else {
                t.setText(remaining.toString());
                t.setTextColor(Color.RED);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
