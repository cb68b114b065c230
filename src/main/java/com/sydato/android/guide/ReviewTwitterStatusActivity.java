/*
 * Forwards to ReviewTweetActivity and closes at once, with no UI of its own. It copies every
 * incoming extra, adds the picked status and, when the guide is known, its numeric id as text.
 * With no picked status or no extras it only finishes.
 */
package com.sydato.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.app.guide.module.twitter.ReviewTweetActivity;
import com.sydato.android.app.twitter.TwitterStatusFragment;

import twitter4j.Status;

/**
 * Shows the status picked in a TwitterStatusFragment (held in TwitterStatusFragment.getCurStatus())
 * on the one-tweet screen, ReviewTweetActivity, which does the showing, reply and retweet.
 * Extras: "prodIdent", "inspect_tweet", "tweet_image".
 */
public class ReviewTwitterStatusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status comes from a static accessor on the fragment, so it must have been picked
        // there before this screen starts.
        Status status = TwitterStatusFragment.getCurStatus();
        Bundle extras = getIntent().getExtras();
        if (status != null && extras != null) {
            Intent intent = new Intent(this, ReviewTweetActivity.class);
            intent.putExtras(extras);
            // Passed as a Serializable extra, which twitter4j's Status is.
            intent.putExtra("status", status);
            Guide guide = GuideSet.get().get(extras.getString("prodIdent"));
            if (guide != null) {
                intent.putExtra("guideId", String.valueOf(guide.getGuideId()));
            }
            startActivity(intent);
        }
        // Finishing in onCreate keeps this screen off the back stack whether or not anything was
        // started.
        finish();
    }
}
