/*
 * Contract every sign-in option fulfils: the id the server knows, the title, icon and description
 * used to draw its row, and an asynchronous sign-in start that reports through a ProviderListener.
 */
package com.sydato.android.app.account.signin;

import android.content.Context;
import android.widget.ImageView;

/**
 * A way to sign in (guidebook, facebook, twitter, linkedin).
 */
public interface Provider {
    /**
     * @return the provider id the server knows, e.g. "twitter"
     */
    String getProvider();

    String getTitle();

    void setIcon(ImageView iconView);

    String getDescriptionString(Context context);

    /**
     * Starts the sign-in with this provider; the outcome goes to the listener.
     */
    void getCredentials(ProviderListener listener);
}
