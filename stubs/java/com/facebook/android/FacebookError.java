/*
 * Stand-in for the old Facebook Android SDK (a sharing/sign-in service): com.facebook.android.FacebookError.
 * Only the members the app calls.
 */
package com.facebook.android;

/**
 * Has no message or error type, unlike the SDK's FacebookError.
 */
public class FacebookError extends RuntimeException {
}
