/*
 * Shows the Twitter authorization page and watches each page load for the redirect back to the
 * app. When a page starts whose host equals REDIRECT_URL, the client reads the oauth_verifier
 * query parameter, passes it to the inherited listener if one is set, and stops loading. Any other
 * page loads normally. Each constructor calls init() after the superclass constructor, and
 * getWebViewClient() returns the single client field.
 */
package com.sydato.android.app.account.signin.login.twitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydato.android.app.account.signin.login.AuthenticationWebView;

public class TwitterAuthenticationView extends AuthenticationWebView {
    public static final String REDIRECT_URL = "com.sydato.android.twitter.redirect.url";

    public TwitterAuthenticationView(Context context) {
        super(context);
        init();
    }

    public TwitterAuthenticationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwitterAuthenticationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public WebViewClient getWebViewClient() {
        return client;
    }

    protected final WebViewClient client = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Uri uri = Uri.parse(url);
            // Only the host is compared, so the scheme and path of the redirect do not matter. If
            // oauth_verifier is absent, getQueryParameter returns null and that null is what the
            // listener receives.
            if (REDIRECT_URL.equals(uri.getHost())) {
                String verifier = uri.getQueryParameter("oauth_verifier");
                if (listener != null) {
                    listener.onVerifierReceived(verifier);
                }
                // Loading stops here because the redirect address only carries the verifier and is
                // never meant to be fetched as a real page.
                view.stopLoading();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

    };
}
