/*
 * Intercepts LinkedIn's OAuth 2 redirect inside the sign-in web view. A page load is stopped when
 * its URL's host matches the redirect URL's host, and the query then decides the outcome. An error
 * parameter is reported as an error, and a state that differs from the one set through setState is
 * reported as a mismatch. Otherwise the code parameter goes to the listener. Every other URL loads
 * as usual.
 */
package com.sydato.android.app.account.signin.login.linkedin;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydato.android.app.account.signin.login.AuthenticationWebView;

/**
 * Web view that watches for the OAuth 2 redirect and hands the authorization code to the listener
 * instead of loading the redirect page.
 */
public class LinkedInAuthenticationView extends AuthenticationWebView {
    public static final String REDIRECT_URL = "https://com.sydato.android.linkedin.redirect.url/";
    /**
     * Parsed once from REDIRECT_URL. Only the host is compared, so any path or query on the
     * redirect still matches.
     */
    private static final String REDIRECT_HOST = Uri.parse(REDIRECT_URL).getHost();

    /**
     * The value the redirect's state parameter must equal. While it is null, the comparison is
     * skipped.
     */
    private String state;

    public LinkedInAuthenticationView(Context context) {
        super(context);
        init();
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return client;
    }

    protected final WebViewClient client = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Uri uri = Uri.parse(url);
            if (REDIRECT_HOST.equals(uri.getHost())) {
                // Stopped before the page is fetched, because the redirect host only serves to
                // carry the result. With no listener set, the load is still stopped and nothing is
                // reported.
                view.stopLoading();
                if (listener != null) {
                    String error = uri.getQueryParameter("error");
                    if (error != null) {
                        // When both are present, error_description is used as the message in place
                        // of the bare error value.
                        listener.onError(uri.getQueryParameter("error_description") != null
                                ? uri.getQueryParameter("error_description") : error);
                    } else if (state != null && !state.equals(uri.getQueryParameter("state"))) {
                        listener.onError("state mismatch");
                    } else {
                        // A redirect with no code parameter passes null here.
                        listener.onVerifierReceived(uri.getQueryParameter("code"));
                    }
                }
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

    };
}
