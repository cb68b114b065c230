/*
 * Holds an edit-card screen's state as plain data. For each EditCardField it keeps the field key
 * and its EditText view id, and for each SocialNetworkCheckBox it keeps the ProviderAccount and
 * the checkbox view id. Both lists keep the input order, with one entry per input item.
 */
package com.sydato.android.app.account.cards;

import com.sydato.android.ProviderAccount;

import java.util.ArrayList;
import java.util.List;

public class EditCardViewState {

    public List<CardFieldState> cardFieldStates;
    public List<CheckBoxState> snsCheckBoxStates;

    public EditCardViewState(List<EditCardField> cardFields, List<SocialNetworkCheckBox> snsCheckBoxes) {
        cardFieldStates = new ArrayList<>();
        snsCheckBoxStates = new ArrayList<>();

        for(EditCardField f : cardFields) {
            cardFieldStates.add(new CardFieldState(f.getField(), f.getEditTextId()));
        }

        for(SocialNetworkCheckBox cb : snsCheckBoxes) {
            snsCheckBoxStates.add(new CheckBoxState(cb.getProviderAccount(), cb.getCheckboxViewId()));
        }
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to the EditCardViewState that
     * built it.
     */
    public class CardFieldState {
        public String field;
        public int id;

        public CardFieldState(String field1, int id1) {
            field = field1;
            id = id1;
        }
    }

    public class CheckBoxState {
        public ProviderAccount account;
        public int id;

        public CheckBoxState(ProviderAccount account1, int id1) {
            account = account1;
            id = id1;
        }
    }
}
