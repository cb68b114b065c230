package com.sydato.android.app.urilauncher.gb;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.build.Build;

/**
 * <p>
 *     Provides {@link android.content.Intent} to open the app, either as a standalone or an
 *     enterprise build.
 * </p>
 */
public abstract class AppUriLauncher extends InternalUriLauncher<Void> {
    @Override
    public void validateInternal(String uriString, Context context) {
        // Base check first: the scheme must be gb, guidebook, http or the app's own scheme; the
        // http case is rejected just below.
        super.validateInternal(uriString, context);

        final Uri uri = Uri.parse(uriString);
        assertValidScheme(uri);
        assertValidHost(uri);
        assertNoPath(uri);
    }

    protected AppUriLauncher(String uriString) {
        super(uriString);
    }

    @Override
    protected Void parseLaunchObject(String uriString, Context context) {
        // Unused.
        return null;
    }

    public static AppUriLauncher get(String uriString, Context context) {
        // The build type is read once, when the launcher is created.
        return Build.isStandalone(context)
            ? new StandaloneAppUriLauncher(uriString)
            : new EnterpriseAppUriLauncher(uriString);
    }

    private static void assertValidScheme(Uri uri) {
        // Does not allow opening the app with http links.
        final String scheme = uri.getScheme();
        if ("http".equals(scheme)) {
            throw new UriLauncher.ValidationException("AppUriLauncher cannot launch http uris.");
        }
    }

    private static void assertValidHost(Uri uri) {
        // Only allows launching home, so host can be empty or 'guide'
        final String host = uri.getHost();
        if (!TextUtils.isEmpty(host) && !host.equals("guide")) {
            throw new ValidationException("Host must be empty or 'guide'.");
        }
    }

    private static void assertNoPath(Uri uri) {
        final String path = uri.getPath();
        // A lone "/" is treated the same as no path.
        if (!TextUtils.isEmpty(path) && !path.equals("/")){
            throw new ValidationException("Path must be empty.");
        }
    }
}
