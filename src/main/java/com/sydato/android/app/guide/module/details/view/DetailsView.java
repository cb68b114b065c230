/*
 * Wires up a details layout: the R.id.list view gets a new DetailsAdapter, and the R.id.action
 * view gets an ActionView made by a subclass. The listener set here goes to both, because Listener
 * covers the interaction-bar and action-button callbacks.
 */
package com.sydato.android.app.guide.module.details.view;

import android.view.View;
import android.widget.ListView;

import com.sydato.android.R;

public abstract class DetailsView {

    private final View view;
    private final ListView listView;
    public final DetailsAdapter adapter;
    public final ActionView actionView;

    public void setListener(Listener listener) {
        adapter.setListener(listener);
        actionView.setListener(listener);
    }

    public void release() {
        // Releasing is delegated to the adapter only.
        adapter.release();
    }

    public DetailsView(View view) {
        this.view = view;
        actionView = createActionView(view.findViewById(R.id.action));
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new DetailsAdapter<>(view.getContext());
        listView.setAdapter(adapter);
    }

    protected abstract ActionView createActionView(View view);

    public interface Listener extends InteractionBarView.Listener, ActionView.Listener {

    }
}
