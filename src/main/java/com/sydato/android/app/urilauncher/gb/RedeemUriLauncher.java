package com.sydato.android.app.urilauncher.gb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.android.app.guidepersistence.download.DownloadGuideActivity;
import com.sydato.android.app.urilauncher.UriLauncher;

/**
 * <p>
 *     url: gb://redeem
 *     query: code=
 * </p>
 */
public class RedeemUriLauncher extends InternalUriLauncher<String> {
    @Override
    public void validateInternal(String uriString, Context context) {
        super.validateInternal(uriString, context);

        final Uri uri = Uri.parse(uriString);
        assertValidHost("redeem", uri.getHost());
        assertHasCode(uri);
    }

    public RedeemUriLauncher(String uriString) {
        super(uriString);
    }

    @Override
    protected Intent getBaseIntent(String code, Context context) {
        return DownloadGuideActivity.makeIntent(code, context);
    }

    @Override
    protected String parseLaunchObject(String uriString, Context context) {
        final Uri uri = Uri.parse(uriString);
        // Non-null here because validation already required the parameter.
        final String code = uri.getQueryParameter("code");
        return code;
    }

    public static void assertHasCode(Uri uri) {
        // Only absence is rejected; the value itself is not checked here.
        if (uri.getQueryParameter("code") == null) {
            throw new ValidationException("No code parameter provided.");
        }
    }
}
