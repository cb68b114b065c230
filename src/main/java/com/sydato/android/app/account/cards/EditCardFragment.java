/*
 * Retained fragment that owns the card editor's view helper and carries its row state across view
 * recreation. onDestroyView takes a snapshot of EditCardFragmentView's state, and the next
 * onCreateView hands it back. It also registers itself with EditCardActivity and forwards save,
 * delete and add-field calls to the helper.
 */
package com.sydato.android.app.account.cards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

public class EditCardFragment extends Fragment {

    private EditCardViewState state;
    private EditCardFragmentView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        ((EditCardActivity)getActivity()).setFragmentVariable(this);
        final View parentView = inflater.inflate(R.layout.fragment_edit_card, container, false);
        // state is null on first creation, so the helper fills its rows from the stored card;
        // after that it rebuilds them from the snapshot taken in onDestroyView.
        view = new EditCardFragmentView(parentView, getActivity(), getCardId(), state);
        return parentView;
    }

    @Override
    public void onDestroyView() {
        this.state = view.getState();
        super.onDestroyView();
    }

    public EditCardFragment() {
        setRetainInstance(true);
    }

    private String getCardId() {
        return getArguments().getString("cardId");
    }

    public boolean save() {
        return view.save();
    }

    public void delete() {
        view.delete();
    }

    public void addField(String field) {
        // -1 and a null value mark a brand-new, empty row.
        view.addField(field, null, -1);
    }

}
