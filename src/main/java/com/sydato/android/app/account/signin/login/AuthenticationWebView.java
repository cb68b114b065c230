/*
 * A WebView base for sign-in pages. Subclasses supply the WebViewClient, and init() installs that
 * client and turns on JavaScript. Results go to the Listener set by setListener, either as a
 * verifier string or as an error message.
 */
package com.sydato.android.app.account.signin.login;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class AuthenticationWebView extends WebView {
    public AuthenticationWebView(Context context) {
        super(context);
    }

    public AuthenticationWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AuthenticationWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * No constructor here calls init, so a subclass must call it itself; until then neither the
     * subclass's client nor JavaScript is set up.
     */
    protected void init() {
        setWebViewClient(getWebViewClient());
        initSettings(getSettings());
    }

    private void initSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
    }

    public interface Listener {
        void onVerifierReceived(String verifier);

        /**
         * Called on any error
         * @param msg the error message
         */
        void onError(String msg);
    }

    /**
     * Null until setListener is called; subclasses read it when reporting a verifier or an error.
     */
    protected Listener listener;

    @Override
    public abstract WebViewClient getWebViewClient();

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
