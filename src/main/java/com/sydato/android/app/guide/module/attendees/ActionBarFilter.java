/*
 * Adds a collapsible search item to an action bar menu and turns typed text into filter calls on a
 * listener. It keeps the current query, so a recreated menu puts the text back into the new
 * SearchView, and a newly set listener gets the current filter at once. Collapsing the search view
 * resets the filter to empty.
 */
package com.sydato.android.app.guide.module.attendees;

import android.text.TextUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.sydato.android.R;

public class ActionBarFilter implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {
    private final int searchHintResource;
    /**
     * Starts empty so that a listener set before any typing filters on "", and so that
     * restoreQuery() is skipped.
     */
    private String filter = "";
    private Listener listener;
    /**
     * This is true only while restoreQuery() writes the saved text back. It stops the change
     * callback that setQuery fires from being treated as new input.
     */
    private boolean restoring = false;

    public interface Listener {
        void filter(String query);
    }

    public ActionBarFilter(int searchHintResource) {
        this.searchHintResource = searchHintResource;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing clears the filter. If it was already empty, no listener call is made because
        // of the equality check.
        onQueryTextChange("");
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView. Filtering already happens on
        // every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Duplicate text is dropped, so the listener only sees real changes. For example, a change
        // from "ab" to "ab" makes no call.
        if (!restoring && !TextUtils.equals(newText, filter)) {
            filter = newText;
            if (listener != null) {
                listener.filter(filter);
            }
        }

        return true;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem search = menu
                .add(Menu.NONE, R.id.no_action, Menu.NONE, R.string.SEARCH_HINT)
                .setIcon(R.drawable.search_button).setActionView(R.layout.view_search);

        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        search.setOnActionExpandListener(this);

        SearchView searchView = (SearchView) search.getActionView();
        initSearchView(searchView);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // The listener is called at once with the current filter, so it must be non-null.
        listener.filter(filter);
    }

    private void initSearchView(SearchView searchView) {
        // A zero resource id means no custom hint, and the SearchView keeps its default.
        if (searchHintResource != 0) {
            searchView.setQueryHint(searchView.getResources().getString(searchHintResource));
        }
        searchView.setOnQueryTextListener(this);

        // The text is only restored when a filter is active, for example after the options menu
        // has been recreated.
        if (!TextUtils.isEmpty(filter)) {
            restoreQuery(searchView);
        }
    }

    private void restoreQuery(SearchView searchView) {
        // The flag has to wrap setQuery because the query-text callback fires during that call.
        // The false argument asks the SearchView not to submit.
        restoring = true;
        searchView.setQuery(filter, false);
        restoring = false;
    }
}
