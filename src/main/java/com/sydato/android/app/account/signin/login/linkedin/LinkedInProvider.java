/*
 * LinkedIn sign-in provider over OAuth 2, plugged into the web-view sign-in flow.
 * getAuthenticationUrl makes a fresh random state and builds LinkedIn's authorization URL through
 * the nested Api. showDialog hands that same state to a LinkedInSignInFragment, and getCredentials
 * wraps the returned authorization code together with the redirect URL. The state field ties one
 * authorization URL to the dialog that checks its redirect, so showDialog must follow the
 * getAuthenticationUrl call it belongs to.
 */
package com.sydato.android.app.account.signin.login.linkedin;

import android.content.Context;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.account.signin.OAuth2Credentials;
import com.sydato.android.app.account.signin.login.WebViewBasedProvider;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthConfig;
import org.scribe.utils.OAuthEncoder;

import java.util.UUID;

/**
 * LinkedIn sign-in over OAuth 2: the web view signs in and returns an authorization code, which
 * goes to the server as the credentials (the server trades it for a token).
 */
public class LinkedInProvider extends WebViewBasedProvider {
    private static final String API_KEY = "YOUR_LINKEDIN_API_KEY";
    /**
     * Space-separated OAuth 2 scopes. Api URL-encodes the whole string into a single scope
     * parameter.
     */
    private static final String SCOPE = "r_basicprofile r_emailaddress";

    /**
     * The state of the current attempt, checked again on the redirect.
     */
    private String state;

    public LinkedInProvider(ActivityWrapper wrapper) {
        super(wrapper);
    }

    @Override
    public String getProvider() {
        return "linkedin2";
    }

    @Override
    public String getTitle() {
        return "LinkedIn";
    }

    @Override
    public void setIcon(ImageView iconView) {
        iconView.setImageResource(R.drawable.ic_card_li);
    }

    @Override
    public String getDescriptionString(Context context) {
        return context.getString(R.string.account_linkedin_description);
    }

    @Override
    protected String getAuthenticationUrl() throws OAuthException {
        // A new random UUID for each attempt, so a redirect carrying the state of an earlier
        // attempt fails the check in the view.
        state = UUID.randomUUID().toString();
        return new Api(state).getAuthorizationUrl(
                new OAuthConfig(API_KEY, null, LinkedInAuthenticationView.REDIRECT_URL, null, SCOPE, null));
    }

    @Override
    protected Credentials getCredentials(String verifier) throws RuntimeException {
        if (verifier == null) {
            // OAuthException is an unchecked exception, which fits the declared RuntimeException.
            throw new OAuthException("LinkedIn sent no authorization code");
        }
        // The redirect URL travels with the code because OAuth 2 requires the token request to
        // repeat the redirect_uri used in the authorization request.
        return OAuth2Credentials.authorizationCode(verifier, LinkedInAuthenticationView.REDIRECT_URL);
    }

    @Override
    protected void showDialog() {
        // state comes from the latest getAuthenticationUrl call, so the view checks the redirect
        // against the attempt just started. This provider becomes the fragment's listener.
        fragment = LinkedInSignInFragment.add(authenticationUrl, state, wrapper.getFragmentManager());
        fragment.setListener(this);
    }

    /**
     * LinkedIn's OAuth 2 endpoints.
     */
    private static class Api extends DefaultApi20 {
        private final String state;

        private Api(String state) {
            this.state = state;
        }

        @Override
        public String getAccessTokenEndpoint() {
            // The endpoint where the code is traded for a token. The grant type is fixed in the
            // URL itself.
            return "https://www.linkedin.com/uas/oauth2/accessToken?grant_type=authorization_code";
        }

        @Override
        public String getAuthorizationUrl(OAuthConfig config) {
            // Every value is URL-encoded. The state comes from the constructor, since the config
            // carries no field for it.
            return "https://www.linkedin.com/uas/oauth2/authorization?response_type=code"
                    + "&client_id=" + OAuthEncoder.encode(config.getApiKey())
                    + "&scope=" + OAuthEncoder.encode(config.getScope())
                    + "&state=" + OAuthEncoder.encode(state)
                    + "&redirect_uri=" + OAuthEncoder.encode(config.getCallback());
        }
    }
}
