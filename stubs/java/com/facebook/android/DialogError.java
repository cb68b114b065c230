/*
 * Stand-in for the old Facebook Android SDK (a sharing/sign-in service): com.facebook.android.DialogError.
 * Only the members the app calls.
 */
package com.facebook.android;

/**
 * Has no message or error code, unlike the SDK's DialogError.
 */
public class DialogError extends Throwable {
}
