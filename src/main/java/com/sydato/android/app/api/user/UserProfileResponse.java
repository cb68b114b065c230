/*
 * Server reply for the current user's profile, extending ServerResponseImpl with a data payload.
 * Data groups the user, the user's own cards and the linked provider accounts, each with a getter
 * and a setter.
 */
package com.sydato.android.app.api.user;

import com.sydato.android.Card;
import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;
import com.sydato.android.app.api.ServerResponseImpl;

import java.util.List;

/**
 * The current user's profile: the user, the user's own cards and linked accounts.
 */
public class UserProfileResponse extends ServerResponseImpl {

    public static class Data {
        private CurrentUser user;
        private List<Card> cards;
        private List<ProviderAccount> accounts;

        public CurrentUser getUser() {
            return user;
        }

        public void setUser(CurrentUser user) {
            this.user = user;
        }

        public List<Card> getCards() {
            return cards;
        }

        public void setCards(List<Card> cards) {
            this.cards = cards;
        }

        public List<ProviderAccount> getAccounts() {
            return accounts;
        }

        public void setAccounts(List<ProviderAccount> accounts) {
            this.accounts = accounts;
        }
    }

    /**
     * Only readable here. Nothing in this class assigns it, so callers of getData must allow for
     * null.
     */
    private Data data;

    public Data getData() {
        return data;
    }
}
