/*
 * A LinearLayout that lists provider accounts as ProviderAccountView rows and reports row clicks
 * to one Listener. setProviders removes the old child views and builds a row for each account.
 * Each row is also recorded in a map keyed by its account object.
 */
package com.sydato.android.app.account.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.ProviderAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderAccountsView extends LinearLayout {

    private final Map<ProviderAccount, ProviderAccountView> accountMap = new HashMap<ProviderAccount, ProviderAccountView>();

    private final LayoutInflater inflater;
    private Listener listener;

    public ProviderAccountsView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public ProviderAccountsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public void setProviders(List<ProviderAccount> accounts) {
        removeAllViews();

        for (ProviderAccount account : accounts) {
            ProviderAccountView view = add(account);
            View v = view.getView();
            v.setOnClickListener(new ClickListener(account));
            // This must come after setOnClickListener, which makes a view clickable, or single
            // rows would stay clickable. Hidden "guidebook" rows still count toward the size: a
            // "guidebook" account plus one "facebook" account gives 2, so the visible row is
            // clickable.
            v.setClickable(accounts.size() > 1);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private ProviderAccountView add(ProviderAccount providerAccount) {
        ProviderAccountView view = new ProviderAccountView(providerAccount, inflater, this);

        // HashMap lookup uses ProviderAccount's equals and hashCode, so equal accounts share one
        // entry.
        accountMap.put(providerAccount, view);
        super.addView(view.getView());

        return view;
    }

    public interface Listener {
        /**
         * Click on any part of account
         *
         * @param providerAccount the clicked account
         */
        void onAccountClicked(ProviderAccount providerAccount);
    }

    private class ClickListener implements OnClickListener {

        private final ProviderAccount account;

        private ClickListener(ProviderAccount account) {
            this.account = account;
        }

        @Override
        public void onClick(View view) {
            // The listener is read at click time, so setListener works whether it is called before
            // or after setProviders.
            if (listener != null) {
                listener.onAccountClicked(account);
            }
        }
    }
}
