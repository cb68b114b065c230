/*
 * Drives the browse start screen. When its view is created it issues an InitialRequest for the
 * root category and shows it. Each BrowseRequestCompleted that matches the current request refills
 * a filter spinner from the result's store. Picking a different filter replaces the request with a
 * filtered CategoryRequest and shows again, so the spinner and the grid share the request held by
 * BrowseFragment. The fragment listens on the EventBus only between onCreateView and
 * onDestroyView, and its buttons lead to the redeem, scan and search screens.
 */
package com.sydato.android.app.main.browse.initial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.sydato.android.R;
import com.sydato.android.app.guidepersistence.download.DownloadGuideActivity;
import com.sydato.android.app.main.browse.BrowseFragment;
import com.sydato.android.app.main.browse.BrowseGrid;
import com.sydato.android.app.main.browse.BrowseRequestCompleted;
import com.sydato.android.app.main.browse.BrowseRequestFailed;
import com.sydato.android.app.main.browse.CategoryItem;
import com.sydato.android.app.main.browse.category.CategoryActivity;
import com.sydato.android.app.main.browse.category.CategoryRequest;
import com.sydato.android.app.main.browse.search.SearchActivity;
import com.sydato.android.guide.ScannerActivity;

import de.greenrobot.event.EventBus;

public class InitialFragment extends BrowseFragment implements IcsAdapterView.OnItemSelectedListener {
	private IcsSpinner filters;
	private ArrayAdapter adapter;
	/**
	 * Index of the filter whose request is shown; it starts at 0 to match the spinner's first
	 * item.
	 */
	private int currentFilter = 0;

	public void onEventMainThread(BrowseRequestCompleted event) {
		// Only events for the current request count, so a late reply to a replaced request cannot
		// change the spinner.
		if (event.matches(getRequest())) {
			if (event.store.hasFilters()) {
				// Cleared first so that repeated completions do not append duplicate filters.
				adapter.clear();
				for (String filter : event.store.getFilters()) {
					adapter.add(filter);
				}
				filters.setVisibility(View.VISIBLE);
			} else {
				filters.setVisibility(View.GONE);
			}
		}
	}

	public void onEventMainThread(BrowseRequestFailed event) {
		if (event.matches(getRequest())) {
			filters.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
		// Reselecting the current position, including the spinner's first selection of item 0,
		// returns early, so no redundant reload is made.
		if (currentFilter != position) {
			currentFilter = position;
			String filter = (String)adapter.getItem(position);
			// Uses the same category_id as InitialRequest but with the chosen filter text; for
			// example, position 2 gives CategoryRequest(category_id, the text of item 2).
			CategoryRequest request = new CategoryRequest(getResources().getInteger(R.integer.category_id)
					, filter, getActivity());
			setRequest(request);
			show();
		}
	}

	@Override
	public void onNothingSelected(IcsAdapterView<?> parent) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_browse_initial, container, false);
		view.findViewById(R.id.redeem).setOnClickListener(new RedeemListener());
		view.findViewById(R.id.scan).setOnClickListener(new ScanListener());

		adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_filter_initial);
		adapter.setDropDownViewResource(R.layout.item_filter_initial_dropdown);
		filters = initFilters(view, adapter);
		// Registered here and unregistered in onDestroyView, so events only arrive while the
		// filters view exists.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The search field's key listener is removed and a click that opens SearchActivity takes
		// its place, so typing in place is not handled on this screen.
		getView().findViewById(R.id.search).setOnKeyListener(null);
		getView().findViewById(R.id.search).setOnClickListener(searchListener);

		// setRequest must come before show, which presents whatever request is current.
		setRequest(new InitialRequest(getActivity()));
		show();
	}

	@Override
	public void onCategoryClicked(CategoryItem item) {
		Intent intent = new Intent(getActivity(), CategoryActivity.class);
		item.setExtras(intent);

		// The current list is passed on as "CATEGORIES" only when there is one; the category's own
		// extras come from item.setExtras.
		if (getCurrentList() != null) {
			intent.putExtra("CATEGORIES", getCurrentList());
		}

		startActivity(intent);
	}

	@Override
	protected void initializeGrid(BrowseGrid grid) {
		super.initializeGrid(grid);
		grid.setCategoryItemLayoutResource(R.layout.item_category);
	}

	/**
	 * Connects the spinner to the given adapter and to this fragment as its selection listener,
	 * then returns it for later visibility changes.
	 */
	private IcsSpinner initFilters(View view, SpinnerAdapter adapter) {
		IcsSpinner filters = (IcsSpinner)view.findViewById(R.id.filters);
		filters.setAdapter(adapter);
		filters.setOnItemSelectedListener(this);
		return filters;
	}

	private class RedeemListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DownloadGuideActivity.showRedeem(v.getContext());
		}
	}

	private class ScanListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), ScannerActivity.class);
			startActivity(intent);
		}
	}

	private final View.OnClickListener searchListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
		}
	};
}
