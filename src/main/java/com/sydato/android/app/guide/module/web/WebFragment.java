/*
 * Shows a guide page or web address in a WebView and decides how each link is followed.
 * onCreateView first reads the arguments in handleExtras, which sets the source, zoom, link and
 * toolbar fields. It then configures the WebView, loads dataSource either as an absolute URL or as
 * a file inside the product's guide bundle, and wires the reload, back and forward buttons.
 * MyWebViewClient intercepts navigation: phone, mail, map and other non-web schemes leave the
 * view, and '+ext' and '+new' schemes open an external viewer or a new WebActivity. The first
 * followed link reveals the toolbar when it is set to show on action, and setupNavButtons
 * refreshes back and forward after every finished page.
 */
package com.sydato.android.app.guide.module.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.guide.GuideSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public class WebFragment extends Fragment {

    /**
     * Argument key under which WebActivity and WebProvider store the launching URI's encoded
     * fragment; handleExtras reads it only when no dataSource argument was given.
     */
    public static String ENCODED_FRAGMENT = "KEY_ENCODED_FRAGMENT";

    private WebView mWebView;
    /**
     * Legacy toolbar switch, consulted only while toolBarConfig is negative; when arguments exist,
     * handleExtras overwrites it and sets it true only for the exact string "true".
     */
    private boolean nav = true;
    private boolean modal = false;
    private boolean allowZoom, opensLinksInNewView;
    private String dataSource;
    public String productId;

    public static int BROWSER_TYPE = 0;
    /**
     * Toolbar mode: -1 (set by handleExtras when there is no toolBarConfig argument) selects the
     * legacy nav flag, otherwise it holds one of the TOOLBAR_ constants below.
     */
    public int toolBarConfig;
    public static int TOOLBAR_NEVERSHOW = 0;
    public static int TOOLBAR_ONACTIONSHOW = 1;
    public static int TOOLBAR_ALWAYSSHOW = 2;

    public int HTTP_NEW = 0;
    public int HTTP_EXT = 1;

    /**
     * Becomes true once shouldOverrideUrlLoading lets a link through; with TOOLBAR_ONACTIONSHOW it
     * decides whether the toolbar is visible, and it is forwarded to new WebActivity instances as
     * a string.
     */
    boolean actionTaken = false;

    public ImageButton back, forward;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webviewactivity, container, false);

        enableCookies();

        back = (ImageButton) view.findViewById(R.id.backButton);
        forward = (ImageButton) view.findViewById(R.id.forwardButton);

        // Must run before the toolbar and loading code below, which read the fields it sets; it
        // never touches mWebView, so calling it before mWebView is assigned works.
        handleExtras();

        mWebView = (WebView) view.findViewById(R.id.webviewDisplay);


        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setBackgroundResource(R.color.trans);


        // NEVERSHOW, or ONACTIONSHOW before any link was followed, hides the toolbar. ALWAYSSHOW,
        // or ONACTIONSHOW with actionTaken already true from a parent's arguments, shows it and
        // removes the container's padding. Values above 2 change nothing here.
        if (toolBarConfig >= 0) {

            if ((toolBarConfig == TOOLBAR_NEVERSHOW) || ((toolBarConfig == TOOLBAR_ONACTIONSHOW) && (!actionTaken))) {

                LinearLayout navLL = (LinearLayout) view.findViewById(R.id.navLayout);
                navLL.setVisibility(View.GONE);
            } else {
                if ((toolBarConfig == TOOLBAR_ALWAYSSHOW) || (toolBarConfig == TOOLBAR_ONACTIONSHOW && actionTaken)) {
                    if (toolBarConfig == TOOLBAR_ALWAYSSHOW || (toolBarConfig == TOOLBAR_ONACTIONSHOW && actionTaken)) {
                        RelativeLayout webL = (RelativeLayout) view.findViewById(R.id.webLayoutContainer);
                        webL.setPadding(0, 0, 0, 0);
                        LinearLayout navLL = (LinearLayout) view.findViewById(R.id.navLayout);
                        navLL.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {

            // Legacy mode: nav false hides the toolbar; nav true keeps it and removes the
            // container's padding.
            if (!nav) {
                LinearLayout navLL = (LinearLayout) view.findViewById(R.id.navLayout);
                navLL.setVisibility(View.GONE);
            } else {
                RelativeLayout webL = (RelativeLayout) view.findViewById(R.id.webLayoutContainer);
                webL.setPadding(0, 0, 0, 0);
            }
        }

        if (modal) {

        }

        // Succeeds for any absolute URL with a protocol Java knows (http, https, file and so on),
        // which is then loaded as is; a relative path such as page.html throws and is resolved
        // inside the guide bundle below.
        boolean http = false;
        try {
            URL url = new URL(dataSource);
            http = true;
        } catch (MalformedURLException e) {
            http = false;
        }

        // Needs mWebView assigned; installs MyWebViewClient and applies allowZoom.
        setWebViewProperties();

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Runs after setWebViewProperties, so built-in zoom controls end up on in every case; with
        // allowZoom false, the setSupportZoom(false) from that method still stays in effect.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // Web databases are stored in the app's private files directory, under files/databases.
        mWebView.getSettings().setDatabasePath(getActivity().getFileStreamPath("databases").getAbsolutePath());
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {

            // Sends page console output to logcat under the tag CONSOLE; returning true marks the
            // message as handled.
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("CONSOLE", cm.message() + " -- From line " + cm.lineNumber() + " of "
                        + cm.sourceId());
                return true;
            }
        });

        if (http) {
            mWebView.loadUrl(dataSource);
        } else {
            // Bundle paths need a product: the prodIdent argument selects the guide whose bundle
            // maps dataSource to an absolute file path. Without prodIdent nothing is loaded.
            if (getArguments().containsKey("prodIdent")) {
                mWebView.loadUrl("file://" + GuideSet.get().get(getArguments().getString("prodIdent")).getBundle()
                        .getFilePath(dataSource));
            }
        }

        // navigation buttons
        final ImageButton reload = (ImageButton) view.findViewById(R.id.refreshButton);

        reload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mWebView.reload();

            }
        });

        back = (ImageButton) view.findViewById(R.id.backButton);
        forward = (ImageButton) view.findViewById(R.id.forwardButton);

        // Both buttons start disabled until onPageFinished reports the history through
        // setupNavButtons.
        back.setEnabled(false);
        forward.setEnabled(false);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Enablement is computed from the history before navigating; onPageFinished
                // refreshes it once the target page has loaded.
                setupNavButtons();
                mWebView.goBack();
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                setupNavButtons();
                mWebView.goForward();
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any load in progress when the fragment leaves the foreground.
        mWebView.stopLoading();
    }

    /**
     * Copies launch arguments into the fields onCreateView uses. Boolean strings are read
     * differently: actionTaken goes through Boolean.parseBoolean and allowZoom/opensLinksInNewView
     * ignore case, while navigationBar and modal need exactly "true".
     */
    private void handleExtras() {
        Bundle extras = getArguments();

        if (extras != null) {

            productId = extras.getString("prodIdent");

            if (extras.getString("actionTaken") != null) {

                actionTaken = Boolean.parseBoolean(extras.getString("actionTaken"));
            }

            try {

                // A missing key leaves the flag false.
                allowZoom = extras.getString("allowZoom") != null
                        && extras.getString("allowZoom").equalsIgnoreCase("true");
                opensLinksInNewView = extras.getString("opensLinksInNewView") != null
                        && extras.getString("opensLinksInNewView").equalsIgnoreCase("true");
            } catch (Exception e) {

            }

            if (extras.containsKey("title")) {
                String title = extras.getString("title");
                getActivity().setTitle(title);
            }

            String navxtra = extras.getString("navigationBar");

            if (navxtra != null && navxtra.equals("true")) {

                nav = true;
            } else {
                nav = false;
            }

            // Reset to -1 so that a missing toolBarConfig argument selects legacy nav mode; a
            // present value is parsed as a decimal integer.
            toolBarConfig = -1;

            String toolBarConfigString = extras.getString("toolBarConfig");

            if (toolBarConfigString != null)
                toolBarConfig = Integer.parseInt(toolBarConfigString);
            dataSource = extras.getString("dataSource");

            if (extras.getString("modal") != null && extras.getString("modal").equals("true")) {
                modal = true;
            } else {
                modal = false;
            }

        }
        // With no dataSource argument, falls back to the URI fragment put there by WebActivity or
        // WebProvider. It also forces zoom on, links into new views and the show-on-action
        // toolbar, overriding the arguments read above. If the fragment is rejected, dataSource
        // stays null.
        if (dataSource == null) {
            if (getArguments().containsKey(ENCODED_FRAGMENT)) {
                String encodedFragment = getArguments().getString(ENCODED_FRAGMENT);
                if (isWebOrBundlePath(encodedFragment)) {
                    dataSource = encodedFragment;
                }
            }
            allowZoom = true;
            opensLinksInNewView = true;
            toolBarConfig = TOOLBAR_ONACTIONSHOW;
        }
    }

    // Accepts http(s) URLs and paths relative to the guide bundle
    private static boolean isWebOrBundlePath(String source) {
        // Example: an https URL gives true; page.html throws MalformedURLException and counts as a
        // bundle path, so true; a file: or mailto: address gives false, and null gives false.
        if (source == null) {
            return false;
        }
        try {
            String protocol = new URL(source).getProtocol();
            return "http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol);
        } catch (MalformedURLException e) {
            return true;
        }
    }

    private void setWebViewProperties() {

        // Installs a fresh MyWebViewClient on each call, so its startedLoad flag starts over at
        // false.
        mWebView.setWebViewClient(new MyWebViewClient());

        if (allowZoom) {

            mWebView.getSettings().setBuiltInZoomControls(true);
        } else {
            mWebView.getSettings().setBuiltInZoomControls(false);
            mWebView.getSettings().setSupportZoom(false);
        }

    }

    private class MyWebViewClient extends WebViewClient {


        /**
         * Makes sure only the first onPageStarted of a load is inspected; onPageFinished resets it
         * so the next load is checked again.
         */
        boolean startedLoad = false;

        @Override
        public void onPageStarted(WebView view, String urlStr, Bitmap favicon) {

            // Hand YouTube links off to an external viewer
            if (!startedLoad) {
                startedLoad = true;
                Uri uri = Uri.parse(urlStr);
                String host = uri.getHost();
                // Matches only the bare hosts youtube.com and youtu.be; subdomains stay in the
                // WebView. The host activity is finished only when it is a WebActivity, so a
                // fragment embedded elsewhere leaves its activity open.
                if ("youtube.com".equals(host) || "youtu.be".equals(host)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    if (getActivity() instanceof WebActivity) {
                        getActivity().finish();
                    }
                }
            }
        }

        // Passes non-web schemes to UriLauncher; true if it handled the URL.
        private boolean handleInternal(String url) {
            String scheme = Uri.parse(url).getScheme();
            // Web and file schemes, including the +ext and +new markers, return false so
            // shouldOverrideUrlLoading handles them; every other scheme is offered to UriLauncher,
            // and its result is returned.
            if (scheme.equals("http") || scheme.equals("https") || scheme.equals("http+ext") || scheme.equals("http+new")
                    || scheme.equals("file")) {
                return false;
            }
            return UriLauncher.launch(url, getActivity());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {


            // Returning true cancels the WebView's own load; false lets it load the URL in place.
            boolean returner = false;

            // tel:, mailto: and geo: go straight to an ACTION_VIEW intent before UriLauncher sees
            // them.
            if (urlStr.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                startActivity(intent);
                return true;
            } else if (urlStr.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                startActivity(intent);
                return true;
            } else if (urlStr.startsWith("geo:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                startActivity(intent);
                return true;
            }

            if (handleInternal(urlStr)) {
                return true;
            }

            // Any link that gets this far counts as a user action: zoom is switched on and
            // reapplied, and actionTaken is set before the toolbar check below reads it.
            allowZoom = true;

            setWebViewProperties();

            actionTaken = true;

            // Mirrors onCreateView: ONACTIONSHOW now reveals the toolbar, NEVERSHOW keeps it
            // hidden and ALWAYSSHOW only clears the padding; negative modes skip this block.
            if (toolBarConfig >= 0) {

                if ((toolBarConfig != TOOLBAR_ALWAYSSHOW) && (toolBarConfig != TOOLBAR_NEVERSHOW)) {

                    if (toolBarConfig == TOOLBAR_ONACTIONSHOW && actionTaken) {

                        RelativeLayout webL = (RelativeLayout) getView().findViewById(R.id.webLayoutContainer);
                        webL.setPadding(0, 0, 0, 0);
                        LinearLayout navLL = (LinearLayout) getView().findViewById(R.id.navLayout);
                        navLL.setVisibility(View.VISIBLE);


                    }
                } else {
                    if (toolBarConfig == TOOLBAR_NEVERSHOW) {

                        LinearLayout navLL = (LinearLayout) getView().findViewById(R.id.navLayout);
                        navLL.setVisibility(View.GONE);

                    } else {
                        if ((toolBarConfig == TOOLBAR_ALWAYSSHOW)) {

                            RelativeLayout webL = (RelativeLayout) getView().findViewById(R.id.webLayoutContainer);
                            webL.setPadding(0, 0, 0, 0);

                        }
                    }
                }

            }
            // tell android what to do with the URL


            String scheme;
            try {
                // The scheme is everything before the first colon. With no colon, indexOf returns
                // -1 and substring throws, so the URL is left to the WebView after a warning.
                scheme = urlStr.substring(0, urlStr.indexOf(':'));
            } catch (Exception e) {
                Log.w("Guidebook", "Bad URL found in web view " + e);
                return false;
            }

            Integer index = scheme.indexOf("+ext");

            // index > 0 requires text before the marker. Example: https+ext:page gives scheme
            // https+ext and index 5, so the four marker characters are cut, leaving https:page,
            // which is opened outside the app.
            if (index > 0) {
                String scrubbedUrl = urlStr.substring(0, index.intValue()) + urlStr.substring(index.intValue() + 4);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(scrubbedUrl));
                startActivity(i);
                returner = true;
            } else {
                index = scheme.indexOf("+new");

                // +new opens the scrubbed URL in a new WebActivity with the navigation bar and
                // zoom on; no toolBarConfig is passed, so the new screen runs in legacy mode.
                if (index > 0) {
                    String scrubbedUrl = urlStr.substring(0, index.intValue()) + urlStr.substring(index.intValue() + 4);
                    Intent in = new Intent(view.getContext(), WebActivity.class);
                    in.putExtra("prodIdent", productId);
                    in.putExtra("navigationBar", "true");
                    in.putExtra("dataSource", scrubbedUrl);
                    in.putExtra("allowZoom", "true");
                    startActivity(in);
                    returner = true;
                } else {

                    // In legacy mode with opensLinksInNewView, every plain link opens a new
                    // WebActivity, and toolBarConfig and actionTaken travel as strings that
                    // handleExtras parses back. Otherwise returner stays false and the link loads
                    // in place.
                    if (opensLinksInNewView && toolBarConfig < 0) {
                        Intent j = new Intent(view.getContext(), WebActivity.class);
                        j.putExtra("prodIdent", productId);
                        j.putExtra("navigationBar", "true");
                        j.putExtra("dataSource", urlStr);
                        j.putExtra("allowZoom", "true");
                        j.putExtra("toolBarConfig", toolBarConfig + "");
                        j.putExtra("actionTaken", actionTaken + "");
                        startActivity(j);
                        returner = true;
                    }
                }
            }

            return returner;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Updates the buttons for the page that just loaded.
            setupNavButtons();
            startedLoad = false;
        }
    }

    /**
     * Copies the WebView's history state into the enabled state of the back and forward buttons.
     */
    private void setupNavButtons() {
        if (!mWebView.canGoBack()) {
            back.setEnabled(false);
        } else {
            back.setEnabled(true);
        }
        if (!mWebView.canGoForward()) {
            forward.setEnabled(false);
        } else {
            forward.setEnabled(true);
        }

    }

    // Calls CookieManager.setAcceptFileSchemeCookies(true) via reflection when it exists
    void enableCookies() {
        Method setAcceptFileSchemeCookies = null;
        try {
            // Looks up a boolean-taking setAcceptFileSchemeCookies on CookieManager; when it is
            // absent, NoSuchMethodException leaves the reference null and cookies are left
            // unchanged.
            setAcceptFileSchemeCookies = CookieManager.class.getMethod("setAcceptFileSchemeCookies", new Class[]{
                    boolean.class});
        } catch (NoSuchMethodException e) {
        }

        if (setAcceptFileSchemeCookies != null) {
            try {
                // A null receiver works because the method is static; invocation failures are
                // printed and otherwise ignored.
                setAcceptFileSchemeCookies.invoke(null, true);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
