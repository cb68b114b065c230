/*
 * Unchecked exception thrown when a URI names a module with no factory.
 */
package com.sydato.android.app.urilauncher.gb.guide.intentfactory;

public class CouldNotCreateIntentException extends RuntimeException {
    public CouldNotCreateIntentException(String message) {
        super(message);
    }
}
