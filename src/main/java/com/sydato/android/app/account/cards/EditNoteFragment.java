/*
 * Shows the note editor inside EditNoteActivity. When its view is created it registers itself with
 * the host activity, reads the "note" extra from the activity's intent and wraps the inflated
 * layout in an EditNoteFragmentView. save() copies the launching intent, puts the edited text
 * under "note" and finishes with RESULT_OK.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;

public class EditNoteFragment extends Fragment {

    private EditNoteFragmentView view;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The instance is retained, so it registers itself again with each new host activity
        // whenever its view is recreated.
        setRetainInstance(true);
        ((EditNoteActivity) getActivity()).setFragmentVariable(this);
        View v = inflater.inflate(R.layout.fragment_edit_note, container, false);

        String note = getActivity().getIntent().getExtras().getString("note");

        view = new EditNoteFragmentView(v, note);

        return v;
    }

    public void save() {
        Intent result = new Intent(getActivity().getIntent());
        result.putExtra("note", view.getNote());
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

}
