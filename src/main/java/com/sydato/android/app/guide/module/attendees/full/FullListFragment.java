/*
 * Retained fragment base that ties an action bar filter, a FullUserList and an adapter together.
 * onCreate builds the adapter and list, starts the first load and subscribes to filter text.
 * onCreateView wraps the ListView in a FullUserListView and registers the adapter as an observer
 * of the list, and onDestroyView reverses that. Typed filter text goes to list.search, which
 * reruns the query, and the new rows reach the adapter through the observer.
 */
package com.sydato.android.app.guide.module.attendees.full;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.sydato.android.R;
import com.sydato.android.app.account.PublicUser;
import com.sydato.android.app.guide.module.ModuleFragment;
import com.sydato.android.app.guide.module.attendees.ActionBarFilter;
import com.sydato.android.app.guide.module.attendees.PublicUserAdapter;
import com.sydato.android.app.guide.module.attendees.UserListener;

public abstract class FullListFragment<T extends PublicUser> extends ModuleFragment implements ActionBarFilter.Listener {

    private final ActionBarFilter filter;
    private PublicUserAdapter<T> adapter;
    private FullUserList<T> list;
    private FullUserListView<T> listView;

    protected abstract ActionBarFilter getActionBarFilter();

    protected abstract int getTitle();

    protected abstract PublicUserAdapter<T> makeAdapter();

    protected abstract FullUserList<T> makeList();

    protected abstract UserListener<T> getUserListener();

    public FullListFragment() {
        super();
        // getActionBarFilter runs inside this constructor, before subclass fields are set, so an
        // override must not rely on fragment state; the overrides shown only build a new filter.
        this.filter = getActionBarFilter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        filter.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        getSherlockActivity().getSupportActionBar().setTitle(getTitle());
        getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The null check ensures the adapter, list and filter listener are created only once for
        // this fragment instance.
        if (list == null) {
            adapter = makeAdapter();

            list = makeList();
            // The first load runs with a null query, which SearchAttendees treats as empty, so
            // every row in the section is loaded.
            list.refresh();

            filter.setListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_attendees, container, false);
        final ListView listView = (ListView) rootView.findViewById(R.id.list);
        this.listView = new FullUserListView<T>(listView, getSherlockActivity().getSupportActionBar());

        this.listView.setUserListener(getUserListener());
        this.listView.setAdapter(adapter);
        // Registered here and removed in onDestroyView, so only an adapter with a live view
        // receives list updates.
        list.addObserver(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        list.deleteObserver(adapter);
        adapter.unbind();
        // The list is closed only when the activity is finishing, because a retained fragment
        // keeps its list when only the view is torn down.
        if (getActivity().isFinishing()) {
            list.close();
        }
        super.onDestroyView();
    }

    @Override
    public void filter(String filter) {
        list.search(filter);
    }
}
