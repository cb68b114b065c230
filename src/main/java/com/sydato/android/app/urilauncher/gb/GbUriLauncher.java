/*
 * Base for launchers of the app's own URI schemes. Its validateInternal rejects any scheme outside
 * the fixed list and the app_scheme string resource, and subclasses call it first before checking
 * host, path or query.
 */
package com.sydato.android.app.urilauncher.gb;

import android.content.Context;
import android.net.Uri;

import com.sydato.android.R;
import com.sydato.android.app.urilauncher.UriLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class GbUriLauncher<T> extends UriLauncher<T> {
    // Schemes accepted in addition to the app's own scheme.
    private static final List<String> validSchemes = new ArrayList<String>(
        Arrays.asList(
            "gb",
            "guidebook",
            "http"
        )
    );

    @Override
    public void validateInternal(String uriString, Context context) {
        final Uri uri = Uri.parse(uriString);
        final String scheme = uri.getScheme();

        assertValidScheme(scheme, context);
    }

    protected GbUriLauncher(String uriString) {
        super(uriString);
    }

    private static void assertValidScheme(String scheme, Context context) {
        // The comparison is exact and case-sensitive. A URI with no scheme gives null, which
        // matches neither, so it fails.
        if (!validSchemes.contains(scheme) && !context.getString(R.string.app_scheme).equals(scheme)) {
            throw new ValidationException("Scheme '" + scheme + "' is not a valid app scheme.");
        }
    }
}
