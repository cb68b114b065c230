/*
 * Shows a connection's profile through ConnectionProfileFragmentView and handles note editing. A
 * click on the note button reaches `onNoteClick`, which opens EditNoteActivity. Its OK result
 * flows into `editNote`, which updates the screen, marks the connection's request info as EDIT
 * with a new timestamp, and queues an EditConnectionRequest. That request carries the API client
 * and the persistence that store the change.
 */
package com.sydato.android.app.connection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.Connection;
import com.sydato.android.R;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.account.cards.EditNoteActivity;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.connection.request.ConnectionApi;
import com.sydato.android.app.connection.request.ConnectionApiImpl;
import com.sydato.android.app.connection.request.edit.EditConnectionData;
import com.sydato.android.app.connection.request.edit.EditConnectionPersistence;
import com.sydato.android.app.connection.request.edit.EditConnectionRequest;
import com.sydato.android.database.GuidebookDatabase;

public class ConnectionProfileFragment extends Fragment implements ConnectionProfileFragmentView.Listener {

    /**
     * Keeps the EditNoteActivity result apart from other results this fragment receives.
     */
    public static final int EDIT_NOTE_REQUEST_CODE = 11;
    private ConnectionProfileFragmentView view;
    private String connectionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Without an id the activity is closed and `view` stays null.
        connectionId = getArguments().getString("connectionDbId");
        if(connectionId != null) {
            view = new ConnectionProfileFragmentView(getActivity(), rootView, connectionId);
            view.setNoteListener(this);
        }
        else {
            getActivity().finish();
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled edit, or any other request code, leaves the note untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == EDIT_NOTE_REQUEST_CODE) {
            String note = data.getStringExtra("note");
            editNote(note);
        }
    }

    @Override
    public void onNoteClick(String note) {
        Intent intent = new Intent(getActivity(), EditNoteActivity.class);
        intent.putExtra("note", note);
        startActivityForResult(intent, EDIT_NOTE_REQUEST_CODE);
    }

    public ConnectionProfileFragment() {
        // Retained, so fields such as `connectionId` survive configuration changes; the view
        // object is rebuilt in each `onCreateView`.
        setRetainInstance(true);
    }

    private void editNote(String note) {

        // Updates the shown text and the note the next click will open.
        view.editNote(note);

        ConnectionState state = ConnectionState.getInstance(getActivity());
        // ConnectionState clears its session on each lookup, so this is a new instance. The note
        // is set again here because the view set it on a different one.
        Connection connection = state.getConnection(connectionId);
        connection.setNote(note);
        RequestInfo info = RequestInfo.parse(connection.getRequestInfo());
        // Starts from empty request info when the stored value cannot be parsed. Either way the
        // type becomes EDIT.
        if (info == null) {
            info = new RequestInfo();
        }
        info.setType(RequestInfo.TYPE.EDIT);
        connection.setRequestInfo(info.toString());
        // The new timestamp marks when this edit was made.
        connection.setTimestamp(System.currentTimeMillis());

        RequestQueue.getInstance().queue(makeRequest(connection));
    }

    private EditConnectionRequest makeRequest(Connection connection) {
        EditConnectionData data = makeRequestData(connection);
        ConnectionApi api = makeApi();
        EditConnectionPersistence persistence = makePersistence();
        return new EditConnectionRequest(data, api, persistence);
    }

    private EditConnectionData makeRequestData(Connection connection) {
        EditConnectionData data = new EditConnectionData();
        data.setConnection(connection);
        return data;
    }

    private ConnectionApi makeApi() {
        // Built per request from the application context and the current session data.
        Api api = ApiUtil.newApi(getActivity().getApplicationContext());
        String gbst = SessionState.getInstance(getActivity()).getData();
        return new ConnectionApiImpl(api, gbst);
    }

    private EditConnectionPersistence makePersistence() {
        GuidebookDatabase db = new GuidebookDatabase(getActivity().getApplicationContext());
        ConnectionState state = ConnectionState.getInstance(getActivity().getApplicationContext());
        return new EditConnectionPersistence(db, state);
    }
}
