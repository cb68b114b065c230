/*
 * Card adapter for the share picker. It loads the current user's cards, binds each one with a
 * SelectCardItemView, and enables only rows whose card is created. Each row has an edit button
 * that opens EditCardActivity for that card. On API 11 and later, cards that are not created are
 * dimmed to half opacity. The owner's name, avatar URL and gender are captured once when the
 * adapter is built.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.Card;
import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserCardsState;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.Util;

public class SelectCardAdapter extends CardAdapter {

    private Activity activity;

    private String name;
    private String avatarUrl;
    private String gender;

    public SelectCardAdapter(Activity activity) {
        super(activity);
        this.activity = activity;

        CurrentUser user = CurrentUserState.getInstance(context).getData();
        name = user.getName();
        avatarUrl = user.getAvatarUrl();
        gender = user.getGender();
    }

    @Override
    public void refresh() {
        String userId = CurrentUserState.getUserId(context);
        setItems(CurrentUserCardsState.getInstance(userId, context).loadUserCards());
    }

    @Override
    public boolean isEnabled(int position) {
        Card card = getItem(position);
        return card.isCreated();
    }

    @Override
    protected int getCardLayout() {
        return R.layout.item_card_select;
    }

    @Override
    protected ItemView makeTag(View v) {
        return new SelectCardItemView(v);
    }

    protected class EditClickListener implements View.OnClickListener {

        protected Context context;
        protected String cardId;

        /**
         * context and cardId are stored, but onClick launches from the adapter's activity and uses
         * only cardId.
         */
        protected EditClickListener(Context context, String cardId) {
            this.context = context;
            this.cardId = cardId;
        }

        @Override
        public void onClick(View v) {
            EditCardActivity.start(activity, cardId);
        }

    }

    protected class SelectCardItemView extends ItemView {

        @Override
        protected int getFieldLayout() {
            return R.layout.view_card_field_select;
        }

        @Override
        protected int getSNSLayout() {
            return R.layout.view_card_sns_select;
        }

        @Override
        protected void bindView(Card card) {
            super.bindView(card);

            // A new listener is attached on every bind because a recycled row may now show a
            // different card.
            editButton.setOnClickListener(new EditClickListener(context, card.getId()));

            // View.setAlpha exists only from API 11, so on older devices every card stays at full
            // opacity.
            if (Build.VERSION.SDK_INT >= 11) {
                if (card.isCreated()) {
                    container.setAlpha(1.0f);
                } else {
                    container.setAlpha(0.5f);
                }
            }

            if (card.hasError()) {
                error.setVisibility(View.VISIBLE);
            } else {
                error.setVisibility(View.GONE);
            }
        }

        protected final TextView nameView;
        protected final ImageView avatarView;
        protected final TextView editButton;

        protected SelectCardItemView(View v) {
            // Link clicks are off, so field and social-network rows get no click listeners of
            // their own.
            super(false, v);
            nameView = (TextView) v.findViewById(R.id.name);
            nameView.setText(name);
            avatarView = (ImageView) v.findViewById(R.id.avatar);
            Util.setAvatar(context, avatarView, avatarUrl, gender);
            editButton = (TextView) v.findViewById(R.id.editButton);
        }

    }



}
