/*
 * WebView for guide HTML that draws no background of its own and sends every link the user follows
 * to UriLauncher. All three constructors share the same setup.
 */
package com.sydato.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydato.android.app.urilauncher.UriLauncher;

/**
 * A web view for guide HTML: a transparent background, and links handed to the app's launchers.
 */
public class GBWebView extends WebView {

    /**
     * The HTML is the description of a detail page.
     */
    public static final int EVENTDETAIL = 1;

    public GBWebView(Context context) {
        super(context);
        init();
    }

    public GBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Loads the HTML with a base URL, which, unlike loadData, keeps '%', '#' and non-ASCII text
     * intact.
     */
    public void loadData(String data, String mimeType, String encoding, int contentType) {
        loadDataWithBaseURL(null, data, mimeType, encoding, null);
    }

    private void init() {
        // Transparent, so the screen behind the HTML shows through.
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL. False, when UriLauncher
                // does not take it, lets the WebView load it in place.
                return UriLauncher.launch(url, getContext());
            }
        });
    }
}
