/*
 * Runs the two legs of Twitter's OAuth 1.0a sign-in through twitter4j for the web-view-based
 * sign-in flow. getAuthenticationUrl() builds a fresh Twitter instance, requests a request token
 * bound to TwitterAuthenticationView.REDIRECT_URL and returns the authorization page. showDialog()
 * opens a TwitterSignInFragment and registers this provider as its listener. getCredentials() then
 * trades the verifier for an access token. The twitter field keeps the request token between these
 * steps, so getCredentials() only works after getAuthenticationUrl() has run on the same provider.
 */
package com.sydato.android.app.account.signin.login.twitter;

import android.content.Context;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.account.signin.OAuth1Credentials;
import com.sydato.android.app.account.signin.login.WebViewBasedProvider;
import com.sydato.android.app.twitter.TwitterClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterProvider extends WebViewBasedProvider {
    private Twitter twitter;

    @Override
    public String getProvider() {
        return "twitter";
    }

    @Override
    public String getTitle() {
        return "Twitter";
    }

    @Override
    public void setIcon(ImageView iconView) {
        iconView.setImageResource(R.drawable.ic_provider_tw);
    }

    public TwitterProvider(ActivityWrapper activity) {
        super(activity);
    }

    @Override
    protected void showDialog() {
        fragment = TwitterSignInFragment.add(authenticationUrl, wrapper.getFragmentManager());
        fragment.setListener(this);
    }

    @Override
    protected String getAuthenticationUrl() throws TwitterException {
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        // Any access token the instance already holds is dropped, so the request-token call is
        // made with the consumer credentials alone.
        if (twitter.getAuthorization().isEnabled()) {
            twitter.setOAuthAccessToken(null);
        }
        // The redirect URL given here is where Twitter sends the browser after the user approves,
        // and the authentication view intercepts it.
        RequestToken requestToken = twitter.getOAuthRequestToken(TwitterAuthenticationView.REDIRECT_URL);
        return requestToken.getAuthenticationURL();
    }

    @Override
    protected Credentials getCredentials(String verifier) throws TwitterException, RuntimeException {
        // twitter4j pairs the verifier with the request token stored on this instance. A
        // TwitterException from the exchange propagates to the caller.
        AccessToken at = twitter.getOAuthAccessToken(verifier);
        // The access token is also handed to TwitterClient, in addition to being returned as
        // OAuth1Credentials made of the token and its secret.
        TwitterClient.setAccessToken(at);

        return new OAuth1Credentials(at.getToken(), at.getTokenSecret());
    }

    @Override
    public String getDescriptionString(Context context) {
        String str = context.getString(R.string.ALREADY_TWITTER);
        return str;
    }
}
