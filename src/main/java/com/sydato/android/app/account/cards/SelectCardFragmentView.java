/*
 * Wires up the share-picker grid. It installs a SelectCardAdapter, uses the item click listener
 * supplied by SelectCardFragment, and shows an empty view when there are no cards. Both the empty
 * view's add button and the main add button open EditCardActivity with a null card id. getCardId
 * maps a grid position to a card id through the adapter.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.sydato.android.R;

public class SelectCardFragmentView extends CardsFragmentView {

    private LinearLayout addButton;
    private Activity activity;

    public SelectCardFragmentView(View view, Activity activity, SelectCardFragment.ItemClickListener itemClickListener) {
        super(view, activity);
        this.activity = activity;
        adapter = new SelectCardAdapter(activity);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

        View empty = view.findViewById(R.id.empty);
        View emptyAddButton = empty.findViewById(R.id.add);
        emptyAddButton.setOnClickListener(new AddListener());
        // The grid shows this view in its place whenever the adapter has no items.
        gridView.setEmptyView(empty);

        addButton = (LinearLayout) view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new AddListener());
    }

    /**
     * position must be a valid adapter index, such as the one passed to the item click listener.
     */
    public String getCardId(int position) {
        return adapter.getItem(position).getId();
    }

    private class AddListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            EditCardActivity.start(activity, null);
        }
    }

}
