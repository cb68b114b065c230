/*
 * Builds the card editor's social-network rows: one inflated checkbox row per stored provider
 * account, showing the account name and, when the provider is known, an icon.
 * addSocialNetworkCheckBoxes reads the stored accounts, skips the "guidebook" provider, and
 * pre-checks a row when the card's details JSON contains that provider. makeSNSCheckBox inflates
 * and attaches each row, and the constructor binds the account to it. The static maps also give
 * other callers display names and icon resources keyed by provider.
 */
package com.sydato.android.app.account.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.app.account.ProviderAccountsPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocialNetworkCheckBox {

    /**
     * Both "linkedin" and "linkedin2" map to the same label, so two provider keys display as one
     * network name.
     */
    private static final Map<String, String> DISPLAY_NAME_MAP = new HashMap<String, String>() {{
        put("twitter", "Twitter");
        put("facebook", "Facebook");
        put("linkedin", "LinkedIn");
        put("linkedin2", "LinkedIn");
    }};

    private static final Map<String, Integer> SNS_ICON_MAP = new HashMap<String, Integer>() {{
        put("twitter", R.drawable.ic_card_tw);
        put("facebook", R.drawable.ic_card_fb);
        put("linkedin", R.drawable.ic_card_li);
        put("linkedin2", R.drawable.ic_card_li);
    }};

    /**
     * Unmapped providers fall back to the raw key, e.g. "foo" returns "foo".
     */
    public static String getDisplayName(String provider) {
        return DISPLAY_NAME_MAP.containsKey(provider) ?
                DISPLAY_NAME_MAP.get(provider) : provider;
    }

    /**
     * Returns the live key set of the shared static map, not a copy.
     */
    public static Set<String> getDisplayNameMapKeySet() {
        return DISPLAY_NAME_MAP.keySet();
    }

    /**
     * Returns -1 for unmapped providers; -1 is not a valid resource id, so callers need to test
     * for it before loading a drawable.
     */
    public static int getSocialNetworkIcon(String provider) {
        return SNS_ICON_MAP.containsKey(provider) ?
                SNS_ICON_MAP.get(provider) : -1;
    }

    private final View view;
    private final CheckBox checkBox;
    private final TextView textView;
    private final ImageView icon;
    private final ProviderAccount account;

    /**
     * Initiates the card editor's SNS checkboxes
     */
    public static List<SocialNetworkCheckBox> addSocialNetworkCheckBoxes(Context context,
                                                                         LayoutInflater inflater,
                                                                         ViewGroup container,
                                                                         String cardDetailsJson) {
        CardDetails cardDetails = new CardDetails(cardDetailsJson);

        List<SocialNetworkCheckBox> checkBoxList = new ArrayList<SocialNetworkCheckBox>();

        // Rows come from accounts already stored on the device, not from a server call.
        List<ProviderAccount> accounts = new ProviderAccountsPersistence(context).getAccounts();
        for (ProviderAccount account : accounts) {
            if (account.getProvider().equals("guidebook")) {
                continue; // skip!
            }

            // A row starts checked when the card details contain this account's provider key.
            boolean checkboxState = cardDetails.has(account.getProvider());
            // Passing -1 makes setUpCheckBox generate a fresh view id and apply checkboxState.
            checkBoxList.add(makeSNSCheckBox(inflater, container, checkboxState, account, -1));
        }
        return checkBoxList;
    }

    public static SocialNetworkCheckBox makeSNSCheckBox(LayoutInflater inflater,
                                                        ViewGroup container,
                                                        boolean checkboxState,
                                                        ProviderAccount account,
                                                        int id) {
        // attachToRoot is false so the row is added explicitly on the next line; inflate then
        // returns the row itself rather than the container.
        View view = inflater.inflate(R.layout.view_card_sns_checkbox, container, false);
        container.addView(view);
        return new SocialNetworkCheckBox(account, view, checkboxState, id);
    }

    public boolean getCheckboxState() {
        return checkBox.isChecked();
    }

    public int getCheckboxViewId() {
        return checkBox.getId();
    }

    public String getProvider() {
        return account.getProvider();
    }

    public ProviderAccount getProviderAccount() {
        return account;
    }

    public View getView() {
        return view;
    }

    public SocialNetworkCheckBox(ProviderAccount account, View view, boolean checkboxState,
                                  int id) {
        this.account = account;
        this.view = view;

        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        textView = (TextView) view.findViewById(R.id.providerName);
        icon = (ImageView) view.findViewById(R.id.icon);

        // The id is set before text and icon; with a non-negative id, checkboxState is ignored and
        // the inflated default check state stays.
        setUpCheckBox(id, checkboxState);

        textView.setText(account.getName());

        // Unknown providers get GONE rather than INVISIBLE, so the empty icon takes no space in
        // the row.
        if (SNS_ICON_MAP.containsKey(account.getProvider())) {
            icon.setImageDrawable(view.getContext().getResources()
                    .getDrawable(SNS_ICON_MAP.get(account.getProvider())));
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    private void setUpCheckBox(int id, boolean checkboxState) {
        // A negative id means none was supplied, so a generated id keeps each row's checkbox
        // distinct; rows inflated from one layout would otherwise share R.id.checkBox, and Android
        // saves view state by id. With an explicit id only the id is set and the checked state is
        // left alone.
        if (id < 0) {
            int resourceId = Util.resourceIdGenerator(checkBox.getContext());
            checkBox.setId(resourceId);
            checkBox.setChecked(checkboxState);
        } else {
            checkBox.setId(id);
        }

    }


}
