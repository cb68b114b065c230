/*
 * Inflates one row for a linked provider account, showing its name and an icon for known
 * providers. A row for the "guidebook" provider is still inflated and added by its parent, but it
 * is set to GONE so it takes no space.
 */
package com.sydato.android.app.account.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.ProviderAccount;
import com.sydato.android.R;

public class ProviderAccountView {

    /**
     * Returns 0 for an unknown provider, and the constructor treats 0 as no icon. Both "linkedin2"
     * and "linkedin" map to the same drawable.
     */
    public static int getProviderIcon(String provider) {
        int result = 0;

        if (provider.equals("facebook")) {
            result = R.drawable.ic_card_fb;
        } else if (provider.equals("twitter")) {
            result = R.drawable.ic_card_tw;
        } else if (provider.equals("linkedin2") || provider.equals("linkedin")) {
            result = R.drawable.ic_card_li;
        }

        return result;
    }

    private final View view;
    private final ImageView iconView;
    private final TextView titleView;
    private final View check;
    private final ProviderAccount account;

    public View getView() {
        return view;
    }

    public ProviderAccount getAccount() {
        return account;
    }


    public ProviderAccountView(ProviderAccount account, LayoutInflater inflater, ViewGroup parent) {
        // The parent is used only for layout params; ProviderAccountsView adds the row itself.
        this.view = inflater.inflate(R.layout.item_linked_provider, parent, false);

        iconView = (ImageView) view.findViewById(R.id.icon);
        titleView = (TextView) view.findViewById(R.id.name);
        check = view.findViewById(R.id.check);

        this.account = account;

        if (account.getProvider().equals("guidebook")) {
            view.setVisibility(View.GONE);
        }

        titleView.setText(account.getName());

        int icon = getProviderIcon(account.getProvider());
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
    }

}
