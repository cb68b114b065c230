package com.sydato.android.app.guide.module.attendees.full;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.sydato.android.app.account.PublicUser;
import com.sydato.android.app.guide.module.attendees.PublicUserAdapter;
import com.sydato.android.app.guide.module.attendees.PublicUserListView;
import com.sydato.android.app.guide.module.attendees.UserListener;

/**
 * Adapts a ListView and the action bar to PublicUserListView. It keeps the adapter it installs so
 * a row tap can look up the user at that position and pass it to the current UserListener.
 */
public class FullUserListView<T extends PublicUser> implements PublicUserListView<T> {
    private final ListView listView;
    private final ActionBar actionBar;
    private PublicUserAdapter<T> adapter;
    private UserListener<T> listener;

    public FullUserListView(ListView listView, ActionBar actionBar) {
        this.listView = listView;
        // The click handler is installed once here, and it reads the listener and adapter fields
        // only when a tap happens.
        this.listView.setOnItemClickListener(new ListItemClickListener());
        this.actionBar = actionBar;
    }

    @Override
    public void setTitle(int res) {
        actionBar.setTitle(res);
    }

    @Override
    public void setAdapter(PublicUserAdapter<T> adapter) {
        listView.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override
    public void setUserListener(UserListener<T> listener) {
        this.listener = listener;
    }

    private class ListItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored until setUserListener has given a listener; the position is used
            // directly as the adapter index.
            if (listener != null) listener.onUserClicked(adapter.getItem(position));
        }
    }
}
