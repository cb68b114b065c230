/*
 * Wraps the list, the no-results text and the progress bar of the POI screen.
 * setUpViewsAfterLoading hides the progress bar, attaches the adapter and the click listeners, and
 * routes taps and long presses back to the fragment.
 */
package com.sydato.android.app.guide.module.pois;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;

public class PoisFragmentView {

    private final ListView listView;
    private final TextView noResultsView;
    private final ProgressBar progressBar;
    private final PoisFragment poisFragment;

    public PoisFragmentView(View parentView, PoisFragment poisFragment) {
        listView = (ListView) parentView.findViewById(R.id.listView);
        noResultsView = (TextView) parentView.findViewById(R.id.empty);
        progressBar = (ProgressBar) parentView.findViewById(R.id.loading);
        this.poisFragment = poisFragment;
        // Multiple choice lets several rows be checked at once for the action mode.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
    }

    public void showNoResults(boolean show) {
        if (show) {
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
        }
    }

    public void setListAdapter(ListAdapter adapter) {
        synchronized (this) {
            listView.setAdapter(adapter);
        }
    }

    public void showProgressBar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setUpViewsAfterLoading(PoiAdapter adapter) {
        showProgressBar(false);
        showNoResults(adapter.getCount() == 0);

        // These null checks make repeated calls cheap, so later loads only update visibility and
        // do not rebind the adapter or listeners.
        if (listView.getAdapter() == null) {
            setListAdapter(adapter);
        }

        if (listView.getOnItemClickListener() == null) {
            listView.setOnItemClickListener(new ItemClickListener());
        }

        if (listView.getOnItemLongClickListener() == null) {
            listView.setOnItemLongClickListener(new ItemLongClickListener());
        }
    }

    protected class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // The fragment decides whether a tap toggles a check in action mode or opens the
            // detail screen.
            poisFragment.actionModeAwareClickLogic(pos);
        }
    }

    protected class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

            // A long press starts selection only when no action mode is active and the item allows
            // adding a task. Otherwise it returns false, leaving the press unconsumed.
            return (poisFragment.getActionMode() == null
                    && poisFragment.getAdapter().getItem(pos).isCanAddTodo()) ?
                    poisFragment.checkItemThenStartActionMode(pos) : false;
        }
    }
}
