/*
 * Dialog base for web-based sign-in. Subclasses give it an AuthenticationWebView and call
 * setUpView, which subscribes to the view and loads the "url" argument. Verifier and error
 * results, and dialog cancellation, are relayed to the Listener. The instance is retained across
 * configuration changes and shown without a frame.
 */
package com.sydato.android.app.account.signin.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

public abstract class SignInFragment extends DialogFragment implements AuthenticationWebView.Listener {

    @Override
    public void onVerifierReceived(String verifier) {
        // A verifier is dropped when no listener is set.
        if (listener != null) {
            listener.onVerifierReceived(verifier);
        }
    }

    @Override
    public void onError(String msg) {
        listener.onError(msg);
    }

    public interface Listener extends AuthenticationWebView.Listener {
        public void onCancel();
    }

    protected Listener listener;

    /**
     * Removes the fragment with that tag if one exists and does nothing otherwise; the removal is
     * committed as a transaction rather than run at once.
     */
    public static void remove(FragmentManager fragmentManager, String tag) {
        final Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    public abstract String getFragmentTag();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the listener and the arguments when the activity is
        // recreated.
        setRetainInstance(true);
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.e("test", "CANCEL");
        // The listener hears the cancel before the superclass handles it.
        if (listener != null) {
            listener.onCancel();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.e("test", "DISMISS");
        super.onDismiss(dialog);
    }

    protected void setUpView(AuthenticationWebView view) {
        view.setListener(this);

        view.loadUrl(getUrl());
    }

    /**
     * The fragment must have arguments holding "url"; with no arguments at all this call throws.
     */
    protected String getUrl() {
        return getArguments().getString("url");
    }

    /**
     * Reads the "state" argument; this class itself never calls it.
     */
    protected String getState() {
        return getArguments().getString("state");
    }
}
