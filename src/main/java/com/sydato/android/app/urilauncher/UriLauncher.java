/*
 * Base class and entry point for turning a URI string into an activity launch. Each launcher holds
 * one string, and validate must succeed before getIntent or launch is called. Those methods then
 * parse the string into a launch object and build the intent from it through the abstract hooks.
 * The static helpers try a fixed list of launchers in order and use the first one whose validation
 * passes.
 */
package com.sydato.android.app.urilauncher;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.urilauncher.gb.AppUriLauncher;
import com.sydato.android.app.urilauncher.gb.ExternalUriLauncher;
import com.sydato.android.app.urilauncher.gb.RedeemUriLauncher;
import com.sydato.android.app.urilauncher.gb.ScannerUriLauncher;
import com.sydato.android.app.urilauncher.gb.guide.HomeUriLauncher;
import com.sydato.android.app.urilauncher.gb.guide.ModuleUriLauncher;

public abstract class UriLauncher<T> {
    private final String uriString;
    /**
     * Kept apart from validationPassed so assertValidationPassed can tell "never validated" from
     * "validated and failed".
     */
    private boolean validateCalled = false;
    private boolean validationPassed = false;

    protected UriLauncher(String uriString) {
        this.uriString = uriString;
    }

    public final void launch(Context context) {
        assertValidationPassed("launch");

        final Intent intent = getIntent(context);
        context.startActivity(intent);
    }

    public final void launch(int flags, Context context) {
        assertValidationPassed("launch");

        final Intent intent = getIntent(context);
        // setFlags replaces any flags the subclass already put on the intent rather than adding to
        // them.
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    public final Intent getIntent(Context context) {
        assertValidationPassed("getIntent");

        // Parsing and intent building run again on every call; nothing is cached at this level.
        final T object = parseLaunchObject(uriString, context);
        return getLaunchIntent(object, context);
    }

    /**
     * Only ValidationException and its subclasses count as failure; any other runtime exception
     * from validateInternal reaches the caller.
     */
    public final boolean isValid(Context context) {
        try {
            this.validate(context);
            return true;
        } catch (ValidationException e) {
            return false;
        }
    }

    /**
     * Throws a subclass of {@link com.sydato.android.app.urilauncher.UriLauncher.ValidationException} if
     * uri is not valid for this launcher.
     */
    public final UriLauncher<T> validate(Context context) {
        // Set before validateInternal, so if that throws, this flag stays true while
        // validationPassed stays false.
        validateCalled = true;
        validateInternal(uriString, context);
        validationPassed = true;
        return this;
    }

    protected abstract void validateInternal(String uriString, Context context);
    protected abstract T parseLaunchObject(String uriString, Context context);
    protected abstract Intent getLaunchIntent(T object, Context context);

    protected String getUriString() {
        return uriString;
    }

    private void assertValidationPassed(String methodName) {
        if (!validateCalled) {
            throw new IllegalStateException("Must call validate() before calling " + methodName + "().");
        }
        if (!validationPassed) {
            throw new IllegalStateException("UriLauncher did not pass validation.");
        }
    }

    /**
     * Returns false only when no launcher validates; other exceptions from the chosen launcher
     * still propagate.
     */
    public static boolean launch(String uriString, Context context) {
        try {
            UriLauncher launcher = getLauncher(uriString, context);
            launcher.launch(context);
        } catch (LauncherNotFoundException e) {
            // Not an error, no launcher could handle the uri.
            return false;
        }

        return true;
    }

    public static boolean launch(String uriString, int flags, Context context) {
        try {
            UriLauncher launcher = getLauncher(uriString, context);
            launcher.launch(flags, context);
        } catch (LauncherNotFoundException e) {
            // Not an error, no launcher could handle the uri.
            return false;
        }

        return true;
    }

    /**
     * Unlike the launch helpers, this lets LauncherNotFoundException reach the caller.
     */
    public static Intent getIntent(String uriString, Context context) {
        final UriLauncher launcher = getLauncher(uriString, context);
        return launcher.getIntent(context);
    }

    private static UriLauncher getLauncher(String uriString, Context context) {
        // The first launcher whose isValid returns true wins, so array order is priority. Each
        // candidate runs its full validation, which may store state that is used later at launch.
        for (UriLauncher launcher : getLaunchers(uriString, context)) {
            if (launcher.isValid(context)) {
                return launcher;
            }
        }

        throw new LauncherNotFoundException();
    }

    private static UriLauncher[] getLaunchers(String uriString, Context context) {
        // Specific gb hosts come first. The http launcher comes before the catch-all external one,
        // so an http URL opens in the in-app web screen rather than in an external activity.
        return new UriLauncher[] {
            new ModuleUriLauncher(uriString),
            new HomeUriLauncher(uriString),
            AppUriLauncher.get(uriString, context),
            new ScannerUriLauncher(uriString),
            new RedeemUriLauncher(uriString),
            new ExternalUriLauncher(uriString),
            new HttpUriLauncher(uriString),
            new DefaultExternalUriLauncher(uriString)
        };
    }

    /**
     * Thrown when no launchers can launch the uri.
     */
    public static class LauncherNotFoundException extends RuntimeException { }

    /**
     * Thrown when the uri is not valid for the launcher.
     */
    public static class ValidationException extends RuntimeException {
        public ValidationException(Throwable throwable) {
            super(throwable);
        }
        public ValidationException(String detailMessage) {
            super(detailMessage);
        }
    }
}
