/*
 * Shows an alert dialog holding a subclass's layout with a prefilled title field; the Add button
 * hands the edited text to onAdd. Subclasses choose the layout, the prefilled text and what adding
 * does. dismiss closes the dialog only while it is still showing.
 */
package com.sydato.android.app.guide.module.details.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.sydato.android.R;

public abstract class CreateTodoDialog {

    private Dialog dialog;
    protected final Context context;

    public void show() {
        View view = LayoutInflater.from(context).inflate(getContentLayout(), null);
        // The layout must contain an EditText with id title, or the cast or setText fails.
        EditText titleView = (EditText) view.findViewById(R.id.title);
        titleView.setText(getPrepopulateText());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setPositiveButton(R.string.ADD, new AddListener(titleView));
        // A null listener means Cancel just closes the dialog.
        builder.setNegativeButton(R.string.CANCEL, null);
        dialog = builder.show();
    }

    public void dismiss() {
        // Does nothing if show was never called or the dialog has already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    protected abstract int getContentLayout();

    protected abstract String getPrepopulateText();

    protected abstract void onAdd(String title);

    public CreateTodoDialog(Context context) {
        this.context = context;
    }

    private class AddListener implements DialogInterface.OnClickListener {

        private final EditText titleView;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reads the field at click time, so the user's edits are included.
            onAdd(titleView.getText().toString());
        }

        private AddListener(EditText titleView) {
            this.titleView = titleView;
        }

    }

}
