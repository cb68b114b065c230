/*
 * Describes the guidebook provider for the provider list: server id "guidebook", its title, its
 * logo and its description text.
 */
package com.sydato.android.app.account.signin.login.guidebook;

import android.content.Context;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.app.account.signin.Provider;
import com.sydato.android.app.account.signin.ProviderListener;

/**
 * Sign-in with a guidebook account (email and password). Its credentials come from
 * GuidebookProviderView, not from getCredentials.
 */
public class GuidebookProvider implements Provider {

    @Override
    public String getProvider() {
        return "guidebook";
    }

    @Override
    public String getTitle() {
        return "Guidebook";
    }

    @Override
    public void setIcon(ImageView iconView) {
        iconView.setImageResource(R.drawable.logo);
    }

    @Override
    public String getDescriptionString(Context context) {
        return context.getString(R.string.account_guidebook_description);
    }

    /**
     * Does nothing and never calls the listener, so a listener passed here hears no outcome.
     */
    @Override
    public void getCredentials(ProviderListener listener) {
    }
}
