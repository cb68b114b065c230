/*
 * Full-screen list of connected attendees built on FullListFragment. It supplies the search hint,
 * the title, a ConnectedList data source, the adapter and the tap listener. The adapter gets a
 * ConnectedUserListener bound to this fragment, and that listener also gets first look at activity
 * results.
 */
package com.sydato.android.app.guide.module.attendees.full;

import android.content.Intent;

import com.sydato.android.Connection;
import com.sydato.android.R;
import com.sydato.android.app.guide.module.attendees.ActionBarFilter;
import com.sydato.android.app.guide.module.attendees.ConnectedUserAdapter;
import com.sydato.android.app.guide.module.attendees.ConnectedUserListener;
import com.sydato.android.app.guide.module.attendees.ConnectionListener;
import com.sydato.android.app.guide.module.attendees.PublicUserAdapter;
import com.sydato.android.app.guide.module.attendees.UserListener;

public class ConnectedListFragment extends FullListFragment<Connection> {

    /**
     * Set in makeAdapter, which FullListFragment.onCreate calls; onActivityResult relies on it
     * being set by then.
     */
    private ConnectedUserListener userListener;

    @Override
    protected ActionBarFilter getActionBarFilter() {
        return new ActionBarFilter(R.string.SEARCH_CONNECTED_ATTENDEES_HINT);
    }

    @Override
    protected int getTitle() {
        return R.string.CONNECTED_ATTENDEES;
    }

    @Override
    protected FullUserList<Connection> makeList() {
        return new ConnectedList(getGuide(), getActivity().getApplicationContext());
    }

    @Override
    protected PublicUserAdapter<Connection> makeAdapter() {
        ConnectedUserAdapter adapter = new ConnectedUserAdapter(getActivity());
        userListener = new ConnectedUserListener(this);
        adapter.setListener(userListener);
        return adapter;
    }

    @Override
    protected UserListener<Connection> getUserListener() {
        return new ConnectionListener(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the listener reports as handled stop here; all others fall through to the
        // default handling.
        if (!userListener.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
