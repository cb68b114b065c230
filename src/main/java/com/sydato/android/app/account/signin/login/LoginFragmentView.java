/*
 * Holds the views of the provider screen. It fills a container with one ProviderView per added
 * provider and wraps the email form in a GuidebookProviderView. As a SmartObserver of the loading
 * flag, it switches between the content and a loading view and disables the sign-in button while
 * loading.
 */
package com.sydato.android.app.account.signin.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.account.signin.Provider;
import com.sydato.android.app.account.signin.ProviderView;
import com.sydato.android.app.account.signin.login.guidebook.GuidebookProviderView;
import com.sydato.android.app.mvvm.SmartObserver;

import java.util.ArrayList;
import java.util.List;

public class LoginFragmentView implements SmartObserver<Boolean> {
    public interface Listener extends ProviderView.Listener {}

    private final List<ProviderView> providerViews = new ArrayList<>();
    private final LayoutInflater inflater;
    private final ViewGroup providerContainer;
    private final View content;
    private final View loading;
    private final GuidebookProviderView guidebookProviderView;

    public LoginFragmentView(Context context, ViewGroup container) {
        // The inflater comes from the container's context, not from the context argument.
        this.inflater = LayoutInflater.from(container.getContext());

        this.providerContainer = (ViewGroup) container.findViewById(R.id.container);
        this.guidebookProviderView = new GuidebookProviderView(context, container);

        this.content = container.findViewById(R.id.content);
        this.loading = container.findViewById(R.id.loading);
    }

    @Override
    public void update(Boolean data) {
        updateLoading(data);
        // For example, update(true) hides the content, shows the loading view and disables the
        // sign-in button. data must not be null, because it is unboxed here.
        guidebookProviderView.setSigninButtonEnabled(!data);
    }


    public void setGBListener(final GuidebookProviderView.GBPVListener listener) {
        guidebookProviderView.setListener(listener);
    }

    /**
     * Only reaches provider views added so far; providers added afterwards get no listener.
     */
    public void setListener(final Listener listener) {
        for (ProviderView pv : providerViews) {
            pv.setListener(listener);
        }
    }

    public void addProvider(final Provider provider) {
        // ProviderView.add creates the view inside providerContainer, and it is kept here so
        // setListener can reach it.
        final ProviderView providerView = ProviderView.add(provider, inflater, providerContainer);
        providerViews.add(providerView);
    }

    private void updateLoading(boolean loading) {
        if (loading) {
            content.setVisibility(View.GONE);
            this.loading.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.VISIBLE);
            this.loading.setVisibility(View.GONE);
        }
    }
}
