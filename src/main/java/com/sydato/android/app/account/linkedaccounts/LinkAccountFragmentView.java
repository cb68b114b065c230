/*
 * Drives the link-account screen: one row per Provider, plus a loading view that replaces the rows
 * while a link is in progress. Clicking a row shows loading and asks the provider for credentials.
 * Received credentials become a Request on the shared RequestQueue, while a cancel or provider
 * error shows the rows again. The inner Request stores the linked account through its parent
 * class, notifies the listener and shows the rows; a failed request only shows the rows.
 */
package com.sydato.android.app.account.linkedaccounts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.account.ProviderAccountsPersistence;
import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.account.signin.Provider;
import com.sydato.android.app.account.signin.ProviderListener;
import com.sydato.android.app.account.signin.ProviderView;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.api.user.LinkAccountResponse;

import java.util.List;

public class LinkAccountFragmentView implements ProviderView.Listener, ProviderListener {

    public interface Listener {
        void onAccountLinked();
    }

    private final View view;
    private final View loading;
    private final ViewGroup container;
    private final LinkedAccountsApi api;
    private final ProviderAccountsPersistence persistence;

    private final RequestQueue queue = RequestQueue.getInstance();

    private Listener listener;

    public LinkAccountFragmentView(List<Provider> providers, LayoutInflater inflater, View view) {
        final Context context = view.getContext();

        this.view = view;
        this.api = new LinkedAccountsApi(context.getApplicationContext());
        this.persistence = new ProviderAccountsPersistence(context.getApplicationContext());
        this.container = (ViewGroup) view.findViewById(R.id.container);
        this.loading = view.findViewById(R.id.loading);

        for (Provider provider: providers) {
            // This object receives each row's clicks, and onClick also passes it to the provider
            // as the credentials listener.
            ProviderView.add(provider, inflater, container).setListener(this);
        }
    }

    public void onCredentialsReceived(Provider provider, Credentials credentials) {
        Request request = new Request(provider.getProvider(), credentials);
        // Loading stays visible here; the queued request's callbacks are what show the rows again.
        queue.queue(request);
    }

    public void onCancelled() {
        showDone();
    }

    public void onError(ErrorResponse.TYPE type, String message) {
        showDone();
    }

    public void onClick(Provider provider) {
        showLoading();
        // Loading is shown before asking for credentials, so the rows are hidden while the
        // provider gathers them.
        provider.getCredentials(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void showDone() {
        loading.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    private class Request extends LinkAccountRequest {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(LinkAccountResponse data) {
            // super stores the returned account before the listener is told, so a listener reading
            // stored accounts already sees the new one.
            super.onSuccess(data);

            // The listener is optional; with none set, the link still completes and the rows are
            // shown again.
            if (null != listener) listener.onAccountLinked();

            showDone();
        }

        @Override
        public void onError(String error) {
            showDone();
        }

        /**
         * An inner class so its callbacks can reach this view's listener and visibility methods;
         * it reuses this view's api and persistence.
         */
        private Request(String provider, Credentials credentials) {
            super(provider, credentials, api, persistence);
        }

    }

}
