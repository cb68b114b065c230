/*
 * Runs guide searches from a SearchBar placed as the action bar's custom view. Each non-empty
 * query, whether it comes from the bar's listener or the search key, builds a SearchRequest for
 * the category_id resource. It then puts a fresh BrowseFragment into fragment_container, replacing
 * the earlier results. The up button and the bar's back action both finish the activity.
 */
package com.sydato.android.app.main.browse.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.main.browse.BrowseFragment;

public class SearchActivity extends SherlockFragmentActivity {
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		int id = item.getItemId();
		// Only the home (up) item is handled; any other item returns false.
		switch (id) {
			case android.R.id.home:
				finish();
				handled = true;
				break;
		}

		return handled;
	}

	@Override
	public boolean onSearchRequested() {
		// The search key runs the current text as a query and then hides the soft keyboard.
		search(search.getText().toString(), categoryId);
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		return super.onSearchRequested();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_search);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.search_button);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		View view = getLayoutInflater().inflate(R.layout.view_search_bar, null);
		getSupportActionBar().setCustomView(view);

		// search and categoryId are assigned here and read by later callbacks, so they must be set
		// before any search can run.
		search = (SearchBar)view.findViewById(R.id.search);
		categoryId = getResources().getInteger(R.integer.category_id);

		search.setListener(new SearchBar.Listener() {
			@Override
			public void onSearch(CharSequence query) {
				search(query.toString(), categoryId);
			}

			@Override
			public void onBackPressed() {
				finish();
			}
		});
	}

	private void search(String query, int category) {
		// An empty query is ignored and leaves any results already shown in place.
		if (query.length() != 0) {
			final BrowseFragment fragment = new BrowseFragment();
			fragment.setRequest(new SearchRequest(query, category, this));
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
			// commit() only schedules the transaction, so show() is posted to the UI thread queue
			// behind it and runs once the fragment has been added.
			search.post(new Runnable() {
				@Override
				public void run() {
					fragment.show();
				}
			});
		}
	}

	private SearchBar search;
	private int categoryId;
}
