/*
 * One editable contact row in the card editor: a label, a text input and a delete button, inflated
 * from view_card_edit_field. The field keys email, phone and website map to label and hint
 * strings. The size of that key set is used by the editor as the cap on rows. A row's input either
 * gets a freshly generated id and the given value, or reuses an id from a saved state. Delete
 * clicks are handed to a Listener, which is responsible for removing the row.
 */
package com.sydato.android.app.account.cards;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.account.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EditCardField {

    /**
     * Maps each field key to its label string resource; its key set also defines which fields can
     * be added.
     */
    private static final Map<String, Integer> displayNameMap = new HashMap<String, Integer>(){{
        put("email", R.string.EMAIL);
        put("phone", R.string.PHONE);
        put("website", R.string.WEBSITE);
    }};

    /**
     * Maps the same three keys to hint string resources shown in the empty input.
     */
    private static final Map<String, Integer> hintMap = new HashMap<String, Integer>(){{
        put("email", R.string.EMAIL_HINT);
        put("phone", R.string.PHONE_HINT);
        put("website", R.string.WEBSITE_HINT);
    }};

    private final View view;
    private final String field;
    private final EditText editText;
    private final TextView textView;
    private final ImageView deleteButton;
    private Listener listener;

    /**
     * Inflates without attaching, builds the row while the view is detached, then appends it to
     * the end of the container.
     */
    public static EditCardField add(String field, String value, LayoutInflater inflater, ViewGroup container, int id) {
        View v = inflater.inflate(R.layout.view_card_edit_field, container, false);
        EditCardField card = new EditCardField(field, value, v, id);
        container.addView(v);
        return card;
    }

    public static String getDisplayName(String field, Context context) {
        String displayName = context.getString(displayNameMap.get(field));
        if (displayName == null) displayName = field;
        return displayName;
    }

    private static String getHint(String field, Context context){
        return context.getString(hintMap.get(field));
    }

    public static Set<String> getDisplayNameMapKeySet() {
        return displayNameMap.keySet();
    }

    public interface Listener {
        void onClick(EditCardField editCardField);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getField() {
        return this.field;
    }

    public String getValue() {
        return editText.getText().toString();
    }

    public View getView() {
        return this.view;
    }

    public int getEditTextId() {
        return this.editText.getId();
    }

    public EditCardField(String field, String value, View v, int id) {
        this.field = field;
        this.view = v;
        editText = (EditText) v.findViewById(R.id.editText);
        textView = (TextView) v.findViewById(R.id.displayName);
        deleteButton = (ImageView) v.findViewById(R.id.deleteButton);

        textView.setText(getDisplayName(field, v.getContext()));
        editText.setHint(getHint(this.field, v.getContext()));

        setUpEditText(id, value);
        setInputType();
        setDeleteButtonListener();
    }

    private void setInputType() {
        // Each known key gets its own keyboard type; any other key keeps the input type set in the
        // layout.
        if (field.equals("phone")) {
            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (field.equals("email")) {
            editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The cast requires the layout's editText to be an AutoCompleteTextView; the
            // auto-completer is attached only to email rows.
            Util.attachEmailAutoCompleter((AutoCompleteTextView) editText);
        } else if (field.equals("website")) {
            editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_URI);
        }
    }

    private void setDeleteButtonListener() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row does not remove itself; without a listener, a delete click has no
                // effect.
                if (listener != null) listener.onClick(EditCardField.this);
            }
        });
    }

    private void setUpEditText(int id, String value) {
        // A negative id marks a new row, which gets a generated id and the given value. For
        // example, a row added from the chooser passes -1 and a null value, and setText(null)
        // leaves it empty. A restored row reuses its earlier id, and its text is not set here.
        if (id < 0) {
            int newId = com.sydato.android.Util.resourceIdGenerator(editText.getContext());
            editText.setId(newId);
            editText.setText(value);
        } else {
            editText.setId(id);
        }
    }
}
