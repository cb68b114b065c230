/*
 * Wraps the note layout's EditText: it fills the field with the starting note and reads back the
 * current text as a String.
 */
package com.sydato.android.app.account.cards;

import android.view.View;
import android.widget.EditText;

import com.sydato.android.R;

public class EditNoteFragmentView {

    private EditText editText;

    public EditNoteFragmentView(View v, String note) {
        editText = (EditText) v.findViewById(R.id.editText);
        editText.setText(note);
    }

    public String getNote() {
        return editText.getText().toString();
    }
}
