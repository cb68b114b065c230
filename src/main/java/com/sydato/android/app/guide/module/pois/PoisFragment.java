/*
 * Shows the POI list and reloads it from the database each time the fragment resumes. When the
 * DBLoaded event arrives on the main thread, it fills or refreshes the adapter. The fragment is
 * registered with the event bus only while its view exists, and it forwards search text from the
 * action bar filter to the adapter. Long-press selection and the action mode come from the base
 * class together with PoisModeCallback, and a plain tap opens the detail screen.
 */
package com.sydato.android.app.guide.module.pois;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.sydato.android.R;
import com.sydato.android.app.checkable.CheckableFragment;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.module.attendees.ActionBarFilter;
import com.sydato.android.app.guide.module.details.ui.PoiActivity;

import de.greenrobot.event.EventBus;

public class PoisFragment extends CheckableFragment<PoiAdapter, PoisModeCallback> implements ActionBarFilter.Listener {

    private PoisFragmentView fragmentView;
    private PoiAdapter adapter;
    private DBAsyncLoad loadDBTask;
    private ActionBarFilter filter = new ActionBarFilter(R.string.SEARCH_HINT);

    @Override
    public PoiAdapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DBLoaded event) {

        if (adapter == null) {
            adapter = new PoiAdapter(getActivity(), event.list);
            finishSetUp();
        } else {

            adapter.refresh(event.list);
        }

        loadDBTask = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newView = inflater.inflate(R.layout.fragment_pois, container, false);
        fragmentView = new PoisFragmentView(newView, this);
        // Pairs with the unregister in onDestroyView, so load results reach this fragment only
        // while its views exist.
        EventBus.getDefault().register(this);
        return newView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        filter.setListener(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        finishSetUpOrLoadDB();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        filter.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void finishSetUpOrLoadDB() {
        // A retained adapter is shown at once with its old data, while a fresh load still runs and
        // refreshes it through onEventMainThread.
        if (adapter != null) {
            finishSetUp();
        }
        // The arguments carry the category, the alphabetical flag and the guide parameters that
        // the load reads.
        loadDBTask = new DBAsyncLoad(getActivity(), getArguments(), getGuide().getProductIdentifier());
        loadDBTask.execute();
    }

    public void finishSetUp() {
        fragmentView.setUpViewsAfterLoading(adapter);
        retainActionMode();
    }

    @Override
    public void filter(String filter) {
        // Before the first load there is no adapter, so the text is ignored. Once filtering leaves
        // zero rows, the no-results view is shown.
        if (adapter != null) {
            adapter.search(filter);

            if (fragmentView != null) {
                fragmentView.showNoResults(adapter.getCount() == 0);
            }
        }
    }

    @Override
    protected PoisModeCallback createCallback() {
        return new PoisModeCallback(this, adapter, getGuide().getProductIdentifier());
    }

    private void startPoiActivity(int pos) {
        Intent startIntent = new Intent(getActivity(), PoiActivity.class);
        new GuideParams(getGuide().getGuideId()).setAsExtras(startIntent);
        // The POI id is narrowed to int for the "id" extra.
        startIntent.putExtra("id", (int)adapter.getItemId(pos));
        startActivity(startIntent);
    }

    @Override
    public void onItemClickWithNoActionMode(int pos) {
        startPoiActivity(pos);
    }
}
