/*
 * Hosts ConnectionProfileFragment for one connection, passing its launch extras on as the
 * fragment's arguments, and adds a Done action and a Remove action to the action bar. Remove looks
 * up the connection by the id in the launch intent, queues a delete request, and closes the screen
 * at once without waiting for that request to finish.
 */
package com.sydato.android.app.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.Connection;
import com.sydato.android.R;
import com.sydato.android.app.SingleFragmentActivity;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.connection.request.delete.DeleteConnectionRequest;

/**
 * Shows info for a connection
 */
public class ConnectionProfileActivity extends SingleFragmentActivity {

    public static void start(Context context, Connection connection) {
        Intent intent = new Intent(context, ConnectionProfileActivity.class);
        // "connectionDbId" is the key read by both the fragment and `onRemoveConnection`.
        intent.putExtra("connectionDbId", connection.getId());
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Done is always shown in the bar; Remove is kept in the overflow menu.
        menu.add(200, R.id.done, Menu.NONE, getString(R.string.DONE)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(300, R.id.remove_connection, Menu.NONE, R.string.REMOVE_CONNECTION).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch(item.getItemId()) {
            case R.id.done:
                handled = onDone();
                break;
            case R.id.remove_connection:
                handled = onRemoveConnection();
                break;
            default:
                // Any other item, including the home action, goes to the base class.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.PROFILE));
    }

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new ConnectionProfileFragment();
        // Copies the launch extras, so the fragment receives "connectionDbId".
        Bundle args = new Bundle(getIntent().getExtras());
        fragment.setArguments(args);
        return fragment;
    }

    private boolean onDone() {
        finish();
        return true;
    }

    private boolean onRemoveConnection() {
        Intent intent = getIntent();
        String connectionDbId = intent.getStringExtra("connectionDbId");
        ConnectionState state = ConnectionState.getInstance(this);
        // Reads the connection fresh from the database through ConnectionState at the moment
        // Remove is chosen.
        Connection connection = state.getConnection(connectionDbId);
        DeleteConnectionRequest request = DeleteConnectionRequest.make(connection, this);
        RequestQueue.getInstance().queue(request);
        finish();
        return true;
    }

}
