/*
 * Handles app-scheme URIs with host ext whose url query parameter names a target URI, and launches
 * that target with ACTION_VIEW in whichever app handles it. Validation checks the scheme, the
 * parameter and the host, then builds the intent and confirms some activity can start it. The
 * intent is cached in the intent field for getLaunchIntent. NoActivityFoundException is a
 * ValidationException, so UriLauncher's chain simply moves on to the next launcher.
 */
package com.sydato.android.app.urilauncher.gb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.android.Util;
import com.sydato.android.app.urilauncher.UriLauncher;

/**
 * <p>
 *     Launches {@link Intent} to open external applications.
 * </p>
 * <p>
 *     The url should be url encoded, otherwise our parser may fail.
 * </p>
 * <p>Host: always ext</p>
 */
public class ExternalUriLauncher extends GbUriLauncher<Uri> {
    Intent intent;

    public ExternalUriLauncher(String uriString) {
        super(uriString);
    }

    @Override
    public void validateInternal(String uriString, Context context) {
        // GbUriLauncher admits gb, guidebook, http and the app scheme; assertValidScheme below
        // then removes http.
        super.validateInternal(uriString, context);

        final Uri uri = Uri.parse(uriString);

        // Must run before the url parameter is parsed below, which would otherwise receive null.
        assertHasUrlParameter(uri);
        assertValidHost(uri); // Only supports host of ext.
        assertValidScheme(uri); // Does not allow http.

        final Uri launchObject = Uri.parse(uri.getQueryParameter("url"));
        intent = getIntent(launchObject);
        if (!Util.canStartActivity(intent, context)) {
            throw new NoActivityFoundException("No activity found for data: '" + uriString + "'");
        }
    }

    @Override
    protected Uri parseLaunchObject(String uriString, Context context) {
        final Uri preParse = Uri.parse(uriString);
        // The 'url' query parameter holds the target uri.
        return Uri.parse(preParse.getQueryParameter("url"));
    }

    @Override
    protected Intent getLaunchIntent(Uri uri, Context context) {
        return this.intent == null
            ? getIntent(uri)
            : this.intent;
    }

    private static Intent getIntent(Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        return intent;
    }

    private static void assertValidScheme(Uri uri) {
        final String not = "http";
        if (not.equals(uri.getScheme())) {
            throw new ValidationException("Scheme '" + not + "' is not valid for external uri.");
        }
    }

    private static void assertValidHost(Uri uri) {
        final String expected = "ext";
        if (!expected.equals(uri.getHost())) {
            throw new ValidationException("Host must be '" + expected + "'.");
        }
    }

    private static void assertHasUrlParameter(Uri uri) {
        if (uri.getQueryParameter("url") == null) {
            throw new ValidationException("Parameter 'url' not found.");
        }
    }

    public static class NoActivityFoundException extends ValidationException {
        public NoActivityFoundException(String detailMessage) {
            super(detailMessage);
        }
    }
}
