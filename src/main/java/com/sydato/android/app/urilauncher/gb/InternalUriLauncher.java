package com.sydato.android.app.urilauncher.gb;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.urilauncher.UriLauncher;

/**
 * <p>
 *     Validate and launch {@link Intent} targeting an activity within the current application.
 * </p>
 */
public abstract class InternalUriLauncher<T> extends GbUriLauncher<T> {
    @Override
    protected final Intent getLaunchIntent(T object, Context context) {
        final Intent intent = getBaseIntent(object, context);
        // Limits resolution to this app, so another app cannot receive the intent.
        intent.setPackage(context.getPackageName());

        return intent;
    }

    protected InternalUriLauncher(String uriString) {
        super(uriString);
    }

    public static void assertValidHost(String expected, String actual) {
        // A null actual host never equals the expected host, so a URI without a host fails.
        if (!expected.equals(actual)) {
            throw new ValidationException("Expected host '" + expected + "'. Found: '" + actual + "'");
        }
    }

    /**
     * Return the intent ready for launch. The target package will be handled by the superclass.
     * @param context The context to help create the {@link Intent}.
     */
    protected abstract Intent getBaseIntent(T object, Context context);
}
