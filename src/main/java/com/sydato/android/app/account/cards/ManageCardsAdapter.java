/*
 * Card adapter for the manage screen. It lists the current user's cards loaded from
 * CurrentUserCardsState and binds each one with a ManageCardItemView using the manage layouts. The
 * user's name, avatar URL and gender are read once from CurrentUserState when the adapter is
 * built, and are then reused for every card.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.Card;
import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserCardsState;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.Util;

public class ManageCardsAdapter extends CardAdapter {

    private Activity activity;

    private String name;
    private String avatarUrl;
    private String gender;

    public ManageCardsAdapter(Activity activity) {
        super(activity);
        this.activity = activity;

        CurrentUser user = CurrentUserState.getInstance(context).getData();
        name = user.getName();
        avatarUrl = user.getAvatarUrl();
        gender = user.getGender();
    }

    @Override
    public void refresh() {
        // Each call reloads the cards from the state store, keyed by the current user's id.
        String userId = CurrentUserState.getUserId(context);
        setItems(CurrentUserCardsState.getInstance(userId, context).loadUserCards());
    }

    @Override
    protected int getCardLayout() {
        return R.layout.item_card_manage;
    }

    @Override
    protected ItemView makeTag(View v) {
        return new ManageCardItemView(v);
    }

    protected class ManageCardItemView extends ItemView {

        @Override
        protected int getFieldLayout() {
            return R.layout.view_card_field_manage;
        }

        @Override
        protected int getSNSLayout() {
            return R.layout.view_card_sns_manage;
        }

        @Override
        protected void bindView(Card card) {
            super.bindView(card);

            if (card.hasError()) {
                error.setVisibility(View.VISIBLE);
            } else {
                error.setVisibility(View.GONE);
            }
        }

        /**
         * Every row shows the same owner name and avatar, taken from the values captured in the
         * adapter constructor.
         */
        protected final TextView nameView;

        protected final ImageView avatarView;

        /**
         * Hides ItemView.pending. Both fields are found with R.id.pending on the same view, so
         * they refer to the same widget.
         */
        protected final ProgressBar pending;

        protected ManageCardItemView(View v) {
            // link clicks are disabled in manage mode
            super(false, v);
            nameView = (TextView) v.findViewById(R.id.name);
            nameView.setText(name);
            avatarView = (ImageView) v.findViewById(R.id.avatar);
            Util.setAvatar(context, avatarView, avatarUrl, gender);
            pending = (ProgressBar) v.findViewById(R.id.pending);
        }

    }

}
