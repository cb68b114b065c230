/*
 * Facebook sign-in through the Facebook SDK session. getCredentials stores the listener and reuses
 * an open active session, or opens one for reading. The SDK reports state changes to call, which
 * turns the first open or closed state into exactly one callback and then clears the listener. The
 * helper is built from the fragment's activity, so the provider must be created after the fragment
 * is attached.
 */
package com.sydato.android.app.account.signin.login.facebook;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.sydato.android.R;
import com.sydato.android.app.account.signin.OAuth2Credentials;
import com.sydato.android.app.account.signin.Provider;
import com.sydato.android.app.account.signin.ProviderListener;

/**
 * Facebook sign-in through the Facebook SDK session. The host fragment forwards its lifecycle to
 * the helper from getUiLifecycleHelper().
 */
public class FacebookProvider implements Provider, Session.StatusCallback {
    private final Fragment fragment;
    private final UiLifecycleHelper uiLifecycleHelper;
    /**
     * Set only while a sign-in is pending; null means later session callbacks are ignored.
     */
    private ProviderListener listener;

    public FacebookProvider(Fragment fragment) {
        this.fragment = fragment;
        this.uiLifecycleHelper = new UiLifecycleHelper(fragment.getActivity(), this);
    }

    public UiLifecycleHelper getUiLifecycleHelper() {
        return uiLifecycleHelper;
    }

    @Override
    public String getProvider() {
        return "facebook";
    }

    @Override
    public String getTitle() {
        return "Facebook";
    }

    @Override
    public void setIcon(ImageView iconView) {
        iconView.setImageResource(R.drawable.ic_card_fb);
    }

    @Override
    public String getDescriptionString(Context context) {
        return context.getString(R.string.account_facebook_description);
    }

    @Override
    public void getCredentials(ProviderListener listener) {
        this.listener = listener;

        Session session = Session.getActiveSession();
        // A closed session cannot be reopened, so a fresh one replaces it as the active session.
        if (session == null || session.getState().isClosed()) {
            session = new Session(fragment.getActivity());
            Session.setActiveSession(session);
        }
        if (session.isOpened()) {
            // An already open session is reported at once, without showing the login UI.
            call(session, session.getState(), null);
        } else {
            // The request is tied to the fragment, so the result comes back through the fragment's
            // onActivityResult, which the host forwards to the helper.
            session.openForRead(new Session.OpenRequest(fragment).setCallback(this));
        }
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // State changes with no pending sign-in, such as those caused by the helper's own
        // lifecycle, are dropped.
        if (listener == null) {
            return;
        }
        // The listener is copied and cleared before the callback, so a listener that starts a new
        // sign-in is not wiped afterwards.
        final ProviderListener l = listener;
        if (state.isOpened()) {
            listener = null;
            l.onCredentialsReceived(this, OAuth2Credentials.accessToken(session.getAccessToken()));
        } else if (state.isClosed()) {
            listener = null;
            if (exception != null) {
                // The SDK gives no error category, so the type is null.
                l.onError(null, exception.getMessage());
            } else {
                l.onCancelled();
            }
        }
    }
}
