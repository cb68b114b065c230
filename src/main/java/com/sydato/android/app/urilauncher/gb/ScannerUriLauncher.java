/*
 * Opens ScannerActivity for an app-scheme URI whose host is scanner; no launch object is parsed.
 */
package com.sydato.android.app.urilauncher.gb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.android.guide.ScannerActivity;

/**
 * <p>
 *     url: gb://scanner
 * </p>
 */
public class ScannerUriLauncher extends InternalUriLauncher<Void> {
    @Override
    public void validateInternal(String uriString, Context context) {
        super.validateInternal(uriString, context);

        final Uri uri = Uri.parse(uriString);
        assertValidHost("scanner", uri.getHost());
    }

    public ScannerUriLauncher(String uriString) {
        super(uriString);
    }

    @Override
    protected Intent getBaseIntent(Void launchObject, Context context) {
        return new Intent(context, ScannerActivity.class);
    }

    /**
     * The null launch object is passed to getBaseIntent, which ignores it.
     */
    @Override
    protected Void parseLaunchObject(String uriString, Context context) {
        // There is no data to parse, just return null.
        return null;
    }
}
