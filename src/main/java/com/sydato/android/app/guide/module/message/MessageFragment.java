/*
 * Loads one message by id from the local message table and writes its title, created value and
 * body into the views from onCreateView, which must already have run. Nothing is fetched here, so
 * the message must already be stored.
 */
package com.sydato.android.app.guide.module.message;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.Message;
import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.app.guide.module.ModuleFragment;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.Guide;

/**
 * One stored message (argument "id"): its title, date and body.
 */
public class MessageFragment extends ModuleFragment {

    private TextView title;
    private TextView created;
    private TextView body;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        title = (TextView) view.findViewById(R.id.title);
        created = (TextView) view.findViewById(R.id.subtitle);
        body = (TextView) view.findViewById(R.id.text);
        return view;
    }

    @Override
    protected void init(Guide guide) {
        super.init(guide);
        // The id argument is read as an int and widened to long for the DAO lookup.
        long id = Util.getInt("id", getArguments());
        Message message = new GuidebookDatabase(getActivity().getApplicationContext()).newGearsSession().getMessageDao().load(id);
        // An unknown id leaves the layout's default text in place.
        if (message != null) {
            title.setText(message.getTitle());
            created.setText(message.getCreated());
            // The body keeps its HTML formatting as styled text, unlike the inbox preview, which
            // strips it to plain text.
            body.setText(message.getBody() == null ? null : Html.fromHtml(message.getBody()));
        }
    }
}
