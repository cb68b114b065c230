/*
 * Base for providers that sign in through a web page shown in a dialog. getCredentials runs
 * Authenticate in the background to fetch the authentication URL, then calls the subclass's
 * showDialog. The verifier from the dialog starts GetCredentials, which exchanges it for
 * Credentials and hands them to the ProviderListener. ActivityWrapper holds the fragment manager
 * and a destroyed flag, while the listener, dialog fragment and URL are fields shared between the
 * tasks and the callbacks.
 */
package com.sydato.android.app.account.signin.login;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.account.signin.Provider;
import com.sydato.android.app.account.signin.ProviderListener;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.task.Task;

import org.scribe.exceptions.OAuthException;

import twitter4j.TwitterException;

public abstract class WebViewBasedProvider implements Provider, SignInFragment.Listener {

    public static class ActivityWrapper {
        /**
         * Set by the owning fragment's onDestroy; of the two tasks, only Authenticate checks it.
         */
        private boolean isDestroyed = false;
        private final FragmentManager fragmentManager;

        public ActivityWrapper(FragmentActivity activity) {
            fragmentManager = activity.getSupportFragmentManager();
        }

        public void setDestroyed(boolean isDestroyed) {
            this.isDestroyed = isDestroyed;
        }

        public boolean isDestroyed() {
            return isDestroyed;
        }

        public FragmentManager getFragmentManager() {
            return fragmentManager;
        }
    }

    protected class Authenticate extends Task<String> {

        /**
         * Holds the wrapped failure for onPostExecute and stays null on success.
         */
        private RuntimeException e;

        @Override
        protected String execute() throws Cancelled {
            try {
                // OAuth and Twitter exceptions are wrapped so their message can be reported later,
                // and the task then returns null.
                return getAuthenticationUrl();
            } catch (OAuthException e) {
                this.e = new RuntimeException(e);
            } catch (TwitterException e) {
                this.e = new RuntimeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute() {
            // Nothing happens once the owner is destroyed. A missing result with no stored
            // exception reports nothing either.
            if (!wrapper.isDestroyed()) {
                if (hasResult()) {
                    authenticationUrl = getResult();
                    showDialog();
                } else {
                    if (e != null) {
                        // Every URL failure is reported as a network error, with the exception's
                        // message.
                        listener.onError(ErrorResponse.TYPE.NETWORK_ERROR, e.getMessage());
                    }
                }
            }
        }
    }

    protected class GetCredentials extends Task<Credentials> {

        private RuntimeException e;
        private final String verifier;

        protected GetCredentials(String verifier) {
            this.verifier = verifier;
        }

        @Override
        protected void onPreExecute() {
            // Clears the stored URL before the verifier is exchanged.
            authenticationUrl = null;
        }

        @Override
        protected Credentials execute() throws Cancelled {
            try {
                return getCredentials(verifier);
            } catch (RuntimeException e) {
                this.e = e;
            } catch (TwitterException e) {
                this.e = new RuntimeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute() {
            if (hasResult()) {
                listener.onCredentialsReceived(WebViewBasedProvider.this, getResult());
            } else {
                // Reported with a null type, so LoginFragment only clears loading and shows no
                // toast.
                listener.onError(null, e.getMessage());
            }
        }
    }

    protected final ActivityWrapper wrapper;

    protected WebViewBasedProvider(ActivityWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Set on each getCredentials call; the tasks and callbacks use whichever listener was set
     * last.
     */
    private ProviderListener listener;
    /**
     * Assigned by subclasses; onVerifierReceived uses its tag to remove the dialog.
     */
    protected SignInFragment fragment;
    protected String authenticationUrl;

    protected abstract String getAuthenticationUrl() throws OAuthException, TwitterException;
    protected abstract Credentials getCredentials(String verifier) throws RuntimeException, TwitterException;

    @Override
    public void getCredentials(ProviderListener listener) {
        this.listener = listener;

        if (authenticationUrl != null) {
        }
        // A new URL is fetched on every call, even when one is already stored.
        new Authenticate().queue();
    }

    protected abstract void showDialog();

    @Override
    public void onVerifierReceived(String verifier) {
        // The dialog is removed before the verifier is exchanged.
        SignInFragment.remove(wrapper.getFragmentManager(), fragment.getFragmentTag());

        new GetCredentials(verifier).queue();
    }

    @Override
    public void onCancel() {
        listener.onCancelled();
    }

    @Override
    public void onError(String msg) {
        // Every web-view error becomes NETWORK_ERROR, so LoginFragment shows the connection toast.
        listener.onError(ErrorResponse.TYPE.NETWORK_ERROR, msg);
    }

}
