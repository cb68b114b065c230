/*
 * Stand-in for the old Facebook Android SDK (a sharing/sign-in service): com.facebook.android.Facebook.
 * Only the members the app calls. No network and no Facebook app: authorize completes at once
 * with a stand-in access token, and a dialog completes at once echoing its parameters.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;

    /**
     * The app id is stored but never used; the SDK sends it with each authorize and dialog
     * request.
     */
    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, DialogListener listener) {
        accessToken = "stand-in-facebook-access-token";
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    public boolean authorizeCallback(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        listener.onComplete(new Bundle(parameters));
    }
}
