/*
 * Opens URL strings that java.net.URL can parse inside the app's own web screen, passing the
 * string unchanged as the dataSource extra. It sits after the gb-scheme launchers in UriLauncher's
 * chain, so it only sees strings they rejected.
 */
package com.sydato.android.app.urilauncher;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.guide.module.web.WebActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpUriLauncher extends UriLauncher<String> {
    @Override
    protected void validateInternal(String uriString, Context context) {
        try {
            // The URL is built only as a syntax check; it throws when the protocol is missing or
            // unknown.
            new URL(uriString);
        } catch (MalformedURLException e) {
            throw new ValidationException("Invalid url");
        }
    }

    @Override
    protected String parseLaunchObject(String uriString, Context context) {
        return uriString;
    }

    @Override
    protected Intent getLaunchIntent(String launchObject, Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("dataSource", launchObject);

        return intent;
    }

    protected HttpUriLauncher(String uriString) {
        super(uriString);
    }
}
