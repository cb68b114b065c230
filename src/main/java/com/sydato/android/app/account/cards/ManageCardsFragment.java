/*
 * Inflates the manage-cards layout and wraps it in a ManageCardsFragmentView stored in the
 * inherited view field. finishSetUp is called only after that field is assigned.
 */
package com.sydato.android.app.account.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

public class ManageCardsFragment extends CardsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cards_manage, container, false);

        view = new ManageCardsFragmentView(v, getActivity());

        finishSetUp();

        return v;
    }

}
