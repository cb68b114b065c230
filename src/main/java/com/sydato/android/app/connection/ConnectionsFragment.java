/*
 * Fragment listing the user's connections in one state at a time. onCreate opens a database
 * session, installs the state spinner in the action bar and queues a refresh from the server, and
 * onCreateView builds the list and subscribes to ConnectionState. Every spinner choice and every
 * ConnectionState notification goes through showConnections, which re-reads the rows in the chosen
 * state. The subscription and the list adapter are released in onDestroyView, and the spinner
 * adapter in onDestroy.
 */
package com.sydato.android.app.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.sydato.android.Connection;
import com.sydato.android.ConnectionDao;
import com.sydato.android.DaoSession;
import com.sydato.android.R;
import com.sydato.android.app.connection.request.RefreshConnections;
import com.sydato.android.app.guide.module.attendees.ConnectedUserAdapter;
import com.sydato.android.app.guide.module.attendees.ConnectedUserListener;
import com.sydato.android.app.guide.module.attendees.ConnectionListener;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.database.GuidebookDatabase;

import java.util.List;
import java.util.Locale;

/**
 * Lists the connections in the state chosen in the action bar spinner (active, inbound, outbound),
 * with the counts as badges. Rows accept, reject or cancel; a tap opens the profile. The list is
 * synced with the server when the screen opens and redrawn whenever ConnectionState changes.
 */
public class ConnectionsFragment extends SherlockFragment implements ActionBar.OnNavigationListener, SmartObserver {

    private ConnectionFilterAdapter filterAdapter;
    private ConnectedUserAdapter adapter;
    private ConnectedUserListener userListener;
    private DaoSession session;
    private ConnectionDao dao;
    /**
     * Starts as ACTIVE and is replaced from the spinner position on each selection.
     */
    private ConnectionFilterAdapter.FILTER filter = ConnectionFilterAdapter.FILTER.ACTIVE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One session for the fragment's whole life. showConnections clears its cache before each
        // query.
        session = new GuidebookDatabase(getActivity()).newGearsSession();
        dao = session.getConnectionDao();

        // Built on the action bar's themed context, so the spinner rows match the bar's style.
        filterAdapter = new ConnectionFilterAdapter(getSherlockActivity().getSupportActionBar().getThemedContext());
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // The callback is registered here, before onCreateView creates the list adapter. A
        // selection can therefore arrive while adapter is still null, which showConnections checks
        // for.
        actionBar.setListNavigationCallbacks(filterAdapter, this);

        RefreshConnections.queue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendees, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list);

        adapter = new ConnectedUserAdapter(getActivity());
        // Handles the row buttons. It is kept in a field because onActivityResult forwards results
        // to it.
        userListener = new ConnectedUserListener(this);
        adapter.setListener(userListener);
        listView.setAdapter(adapter);

        final ConnectionListener connectionListener = new ConnectionListener(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connectionListener.onUserClicked(adapter.getItem(position));
            }
        });

        // Subscribed only while the view exists. onDestroyView removes it, so updates stop
        // together with the view.
        ConnectionState.getInstance(getActivity()).addObserver(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        ConnectionState.getInstance(getActivity()).deleteObserver(this);
        adapter.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Paired with its creation in onCreate, since the spinner lives as long as the fragment,
        // not the view.
        filterAdapter.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        filter = ConnectionFilterAdapter.getFilter(itemPosition);
        showConnections();
        // Returning true tells the action bar that the selection was handled.
        return true;
    }

    /**
     * ConnectionState changed: the rows are read again.
     */
    @Override
    public void update(Object data) {
        showConnections();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener reports whether the result belonged to one of its own requests. Any other
        // result goes to the default handling.
        if (!userListener.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showConnections() {
        if (adapter == null) {
            return;
        }
        // Rows change through other sessions, so none is taken from this session's cache.
        session.clear();
        List<Connection> connections = dao.queryBuilder()
                .where(ConnectionDao.Properties.State.eq(filter.name().toLowerCase(Locale.US)))
                .orderAsc(ConnectionDao.Properties.FirstName, ConnectionDao.Properties.LastName)
                .list();
        adapter.update(connections);
    }
}
