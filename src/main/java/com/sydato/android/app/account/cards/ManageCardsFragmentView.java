/*
 * Wires up the manage-cards grid. It installs a ManageCardsAdapter, shows an empty view with its
 * own add button when there are no cards, and sends taps to EditCardActivity. Tapping a card edits
 * that card by its id, while both add buttons start EditCardActivity with a null id.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sydato.android.R;

public class ManageCardsFragmentView extends CardsFragmentView {

    private LinearLayout addButton;
    private Activity activity;

    public ManageCardsFragmentView(View view, Activity activity) {
        super(view, activity);

        this.activity = activity;
        adapter = new ManageCardsAdapter(activity);
        gridView.setAdapter(adapter);

        View empty = view.findViewById(R.id.empty);
        View emptyAddButton = empty.findViewById(R.id.add);
        emptyAddButton.setOnClickListener(new AddListener());
        // The grid hides itself and shows this view whenever the adapter has no items.
        gridView.setEmptyView(empty);

        gridView.setOnItemClickListener(new ItemClickListener());

        addButton = (LinearLayout) view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new AddListener());
    }

    protected class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter directly, and the row id argument is not used.
            String cardId = adapter.getItem(position).getId();

            EditCardActivity.start(ManageCardsFragmentView.this.activity, cardId);
        }

    }

    private class AddListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            EditCardActivity.start(activity, null);
        }
    }

}
