/*
 * Abstract base activity for composing and sending a tweet. onCreate stores the intent extras, and
 * onPostCreate wires a post button whose id the subclass supplies, plus the shared close button. A
 * post click either runs a task from getTweetStatus() when signed in, or starts the Twitter login.
 * That task runs the subclass's post() off the main thread and maps the outcome to a MESSAGE. It
 * then shows a toast and closes the activity, so every post attempt ends the screen.
 */
package com.sydato.android.app.guide.module.twitter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.twitter.TwitterClient;

import twitter4j.TwitterException;

public abstract class TweetActivity extends Activity {
    public static final String MESSAGE_KEY = "message";
    public static final String HASHTAG = "hashtag";
    public static final String REPLY = "reply";
    public static final String DUPLICATE_KEY = "duplicate";

    public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    protected Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent has no extras, and subclasses read their inputs from this field.
        extras = getIntent().getExtras();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has set its layout, so findViewById can resolve both
        // buttons here; doing it in onCreate before setContentView would find no views.
        setupPostTweetButton();
        setupCloseButton();
    }

    private void setupPostTweetButton() {
        findViewById(getPostTweetButtonId()).setOnClickListener(onPostTweetListener);
    }

    private void setupCloseButton() {
        findViewById(R.id.close).setOnClickListener(onCloseClickedListener);
    }

    private final View.OnClickListener onCloseClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private final View.OnClickListener onPostTweetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getTweetStatus() is called on every click, and an AsyncTask can be executed only
            // once, so subclasses must return a new task each time.
            if (TwitterClient.isSignedIn())
                getTweetStatus().execute();
            else {
                // Nothing resumes the post after login, so the user has to press post again once
                // signed in.
                TwitterClient.login(getApplicationContext());
            }
        }
    };

    protected enum MESSAGE {
        SUCCESS, DUPLICATE, FAILED, CANCELLED
    }

    protected enum FROM {
        TWITTER_POST, TWITTER_LOGIN
    }

    /**
     * Only some pairs show a toast. TWITTER_POST covers SUCCESS, FAILED and DUPLICATE, and
     * TWITTER_LOGIN covers SUCCESS and FAILED. Any other pair, such as CANCELLED, shows nothing.
     */
    protected void postAsToast(FROM twitterPost, MESSAGE success) {
        switch (twitterPost) {

            case TWITTER_POST:
                switch (success) {
                    case SUCCESS:
                        Toast.makeText(this, "Posted Successfully", Toast.LENGTH_LONG).show();
                        break;
                    case FAILED:
                        Toast.makeText(this, "Posting Failed", Toast.LENGTH_LONG).show();
                        break;
                    case DUPLICATE:
                        Toast.makeText(this, "Posting Failed because of duplicate message...", Toast.LENGTH_LONG).show();
                        break;
                }
                break;

            case TWITTER_LOGIN:
                switch (success) {
                    case SUCCESS:
                        Toast.makeText(this, "Login Successful", Toast.LENGTH_LONG).show();
                        break;
                    case FAILED:
                        Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
    }

    protected abstract int getPostTweetButtonId();

    protected abstract TweetStatus getTweetStatus();

    protected abstract class TweetStatus extends AsyncTask<Void, Void, MESSAGE> {
        @Override
        protected MESSAGE doInBackground(Void... params) {
            // Null stands for failure. It stays null after a TwitterException, or after any other
            // exception whose message lacks "duplicate".
            MESSAGE message = null;
            try {
                post();
                message = MESSAGE.SUCCESS;
            } catch (TwitterException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                // Duplicates are detected only from non-Twitter exceptions, because
                // TwitterException is caught first. The check is a plain substring test, so a
                // message like "Status is a duplicate." yields DUPLICATE.
                if (e.getMessage() != null && e.getMessage().contains("duplicate")) {
                    message = MESSAGE.DUPLICATE;
                }
            }
            return message;
        }

        @Override
        protected void onPostExecute(MESSAGE status) {
            // Any status other than SUCCESS or DUPLICATE, including null, is reported as FAILED.
            if (status == MESSAGE.SUCCESS)
                postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
            else if (status == MESSAGE.DUPLICATE) {
                postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
            } else
                postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
            // The activity closes after every outcome, including failure, so the user has to
            // reopen it to retry.
            finish();
        }

        /**
         * Called on the background thread, so implementations must not touch views.
         */
        protected abstract void post() throws TwitterException;
    }
}
