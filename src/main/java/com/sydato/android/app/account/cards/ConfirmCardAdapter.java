/*
 * Shows the current user's card, looked up by id, as a selectable item in a card list. The
 * constructor takes the current user's name, gender and avatar URL once, and every item view built
 * by makeTag displays those values. Each refresh replaces the list with just that one card. Each
 * bound item wires its edit button to open EditCardActivity for the bound card's id.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.Card;
import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserCardsState;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.Util;

import java.util.ArrayList;
import java.util.List;

public class ConfirmCardAdapter extends CardAdapter {

    private Activity activity;
    private String name;
    private String gender;
    private String avatarUrl;
    private String cardId;

    public ConfirmCardAdapter(Activity activity, String cardId) {
        super(activity);
        this.activity = activity;
        // context is inherited from CardAdapter and is read here after super(activity) has run.
        CurrentUser currentUser = CurrentUserState.getInstance(context).getData();

        this.name = currentUser.getName();
        this.gender = currentUser.getGender();
            // The stored avatar URL gets an "http:" prefix before it is passed to Util.setAvatar
            // in each item view.
            this.avatarUrl = "http:" + currentUser.getAvatarUrl();

        this.cardId = cardId;
    }

    @Override
    public void refresh() {
        List<Card> cards = new ArrayList<Card>();
        // Whatever list a caller passes, the adapter ends up holding exactly one entry: whatever
        // CurrentUserCardsState returns for cardId.
        cards.add(CurrentUserCardsState.getInstance(context).getCard(cardId));
        setItems(cards);
    }

    @Override public void refresh(List<Card> items) {
        // The given items are ignored, so outside refreshes cannot put other cards into this
        // adapter.
        refresh();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows whose card is still waiting to be created cannot be selected.
        return !getItem(position).isPendingCreate();
    }

    @Override
    protected int getCardLayout() {
        return R.layout.item_card_select;
    }

        @Override
    protected ItemView makeTag(View view) {
        return new ConfirmCardItemView(view);
    }

    protected class ConfirmCardItemView extends ItemView {

        protected final TextView nameView;
        protected final ImageView avatarView;
        protected final TextView editButton;

        @Override
        protected int getFieldLayout() {
            return R.layout.view_card_field_select;
        }

        @Override
        protected int getSNSLayout() {
            return R.layout.view_card_sns_select;
        }

        @Override
        protected void bindView(final Card card) {
            super.bindView(card);
            // Each bind installs a fresh listener, so a recycled row always edits the card it
            // currently shows.
            editButton.setOnClickListener(new EditClickListener(ConfirmCardAdapter.this.context, card.getId()));
        }

        protected ConfirmCardItemView(View view) {
            super(false, view);
            nameView = (TextView) view.findViewById(R.id.name);
            // The name and avatar are set once, when the row view is created, from the user values
            // captured by the adapter's constructor.
            nameView.setText(name);

            avatarView = (ImageView) view.findViewById(R.id.avatar);
                Util.setAvatar(ConfirmCardAdapter.this.context, avatarView, avatarUrl, gender);

            editButton = (TextView) view.findViewById(R.id.editButton);
        }

    }

    protected class EditClickListener implements View.OnClickListener {
        protected Context context;
        protected String cardId;

        protected EditClickListener(Context context, String cardId) {
            this.context = context;
            this.cardId = cardId;
        }

        @Override
        public void onClick(View v) {
            // Opens the editor from the adapter's activity for the card id captured when the row
            // was bound.
            EditCardActivity.start(activity, cardId);
        }
    }
}
