/*
 * Renders the single account row of the guide menu from CurrentUserState: a sign-in placeholder
 * when no user is loaded, or the user's name, avatar and inbound-connection badge when one is.
 * getTag builds an ItemView holder once per inflated view and wires its sub-row clicks to three
 * overridable hooks, and bind later reads that holder back from the view's tag to refresh it.
 * Clicks on the row as a whole do nothing; only the sub-rows react, through subclasses that
 * override the hooks.
 */
package com.sydato.android.app.guide.container.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.ConnectionDao;
import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.Util;
import com.sydato.android.database.GuidebookDatabase;

public class AccountType extends NoHeaderType<CurrentUserState> {

    @Override public int getResource() {
        return R.layout.item_container_menu_account;
    }

    @Override
    public void bind(CurrentUserState item, View view) {
        // The holder comes from the view's tag, so getTag must have run for this view before bind
        // is called.
        ItemView itemView = (ItemView) view.getTag();
        CurrentUser data = item.getData();

        // A null user means logged out; the badge is not refreshed in this branch because the rows
        // holding it are hidden.
        if (data == null) {
            itemView.showLoggedOut();
            itemView.setAccountName("Sign In");
            itemView.clearAvatar();
        } else {
            itemView.showLoggedIn();
            itemView.setAccountName(data.getName());
            itemView.setAvatar(data.getAvatarUrl(), data.getGender());
            itemView.refreshBadge();
        }
    }

    /**
     * Runs once per inflated view; the account row and the sign-in placeholder both lead to
     * onAccountRowClicked, so either state reaches the same hook.
     */
    @Override public Object getTag(View view) {
        ItemView itemView = new ItemView(view);
        itemView.accountRow.setOnClickListener(new AccountListener());
        itemView.signInView.setOnClickListener(new AccountListener());
        itemView.connectionsRow.setOnClickListener(new ConnectionListener());
        itemView.cardRow.setOnClickListener(new CardListener());
        return itemView;
    }

    @Override public void onClick(CurrentUserState model, View view) {
        // no-op
    }

    /**
     * The row reports itself as not enabled, so its own onClick stays a no-op and input arrives
     * only through the sub-row listeners set in getTag.
     */
    @Override public boolean isEnabled() {
        return false;
    }

    /**
     * Empty hooks called by the listeners below; subclasses override them to react to each
     * sub-row.
     */
    public void onAccountRowClicked(View view) {}
    public void onConnectionRowClicked(View view) {}
    public void onCardRowClicked(View view) {}

    private class AccountListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            onAccountRowClicked(view);
        }
    }

    private class ConnectionListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            onConnectionRowClicked(view);
        }
    }

    private class CardListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            onCardRowClicked(view);
        }
    }

    private static class ItemView {
        private final TextView textView;
        private final ImageView avatar;
        private final TextView connectionBadge;
        private final View accountRow;
        private final View connectionsRow;
        private final View cardRow;
        private final View rows;
        private final View signInView;
        private final ConnectionDao connectionDao;

        public void showLoggedIn() {
            rows.setVisibility(View.VISIBLE);
            signInView.setVisibility(View.GONE);
        }

        public void showLoggedOut() {
            rows.setVisibility(View.GONE);
            signInView.setVisibility(View.VISIBLE);
        }

        public void setAvatar(String avatarUrl, String gender) {
            Util.setAvatar(avatar.getContext(), avatar, avatarUrl, gender);
        }

        public void clearAvatar() {
            avatar.setImageDrawable(null);
        }

        public void setAccountName(String accountName) {
            textView.setText(accountName);
        }

        public ItemView(View view) {
            textView = (TextView) view.findViewById(R.id.title);
            connectionBadge = (TextView) view.findViewById(R.id.connectionsBadge);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            accountRow = view.findViewById(R.id.account_row);
            connectionsRow = view.findViewById(R.id.connection_row);
            cardRow = view.findViewById(R.id.card_row);
            rows = view.findViewById(R.id.rows);
            signInView = view.findViewById(R.id.sign_in_placeholder);
            // Each holder opens its own database session from the application context, used only
            // to read connections for the badge.
            connectionDao = new GuidebookDatabase(view.getContext().getApplicationContext()).newGearsSession().getConnectionDao();
        }

        /**
         * Shows the inbound connection count as text, so 3 becomes "3"; a count of zero or less
         * hides the badge.
         */
        public void refreshBadge() {
            long inboundCount = Util.getInboundConnectionCount(connectionDao);

            if (inboundCount > 0) {
                connectionBadge.setVisibility(View.VISIBLE);
                connectionBadge.setText(Long.toString(inboundCount));
            } else {
                connectionBadge.setVisibility(View.GONE);
            }
        }
    }
}
