/*
 * Adapts CardAdapter to the profile screen by giving it profile layouts for cards, fields and
 * social links.
 */
package com.sydato.android.app.connection;

import android.content.Context;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.account.cards.CardAdapter;
import com.sydato.android.app.account.cards.ItemView;

public class ConnectionProfileCardAdapter extends CardAdapter {

    public ConnectionProfileCardAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void refresh() {
        // DO NOTHING
    }

    @Override
    protected int getCardLayout() {
        return R.layout.item_card_profile;
    }

    @Override
    protected ItemView makeTag(View v) {
        // The anonymous ItemView only swaps in the profile field and social link layouts.
        return new ItemView(true, v) {
            @Override
            protected int getFieldLayout() {
                return R.layout.view_card_field_profile;
            }

            @Override
            protected int getSNSLayout() {
                return R.layout.view_card_sns_profile;
            }
        };
    }
}
