/*
 * Shows the stored messages of one inbox and keeps them current. init reads the inbox id, opens a
 * message DAO and fills the list. onResume registers for MessagesUpdated and queues an update, and
 * when MessagesUpdated arrives the list is queried again. Registration lasts only from onResume to
 * onPause, so an update finishing while paused is not shown until the next resume queues another.
 */
package com.sydato.android.app.guide.module.message;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.Message;
import com.sydato.android.MessageDao;
import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.app.guide.module.ModuleFragment;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.Guide;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The messages of one inbox (argument "id"), newest first. Each time it shows, new messages are
 * fetched from the server; a tap opens the message.
 */
public class InboxFragment extends ModuleFragment implements AdapterView.OnItemClickListener {

    private int inboxId;
    private MessageDao messageDao;
    private ListView listView;

    /**
     * EventBus calls this on the main thread, which lets refreshList touch the ListView directly.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MessagesUpdated e) {
        refreshList();
    }

    @Override
    protected void init(Guide guide) {
        super.init(guide);
        inboxId = Util.getInt("id", getArguments());
        // The DAO comes from a session opened here and kept in the field for later refreshes.
        messageDao = new GuidebookDatabase(getActivity().getApplicationContext()).newGearsSession().getMessageDao();
        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Registration happens before the update is queued, so even an update that finishes at
        // once still reaches onEventMainThread.
        UpdateMessages.fromGuideId(getGuide().getGuideId(), inboxId, getActivity().getApplicationContext()).queue();
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops refreshes once the fragment leaves the
        // foreground.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds Message objects, so the item at the tapped position is the message
        // itself, and its id goes into the message link.
        Message message = (Message) parent.getItemAtPosition(position);
        String gbUri = String.format("gb://guide/%d/message/%d", getGuide().getGuideId(), message.getId());
        UriLauncher.launch(gbUri, getActivity());
    }

    private void refreshList() {
        // Returns quietly until both the view and the DAO exist, whether init or onCreateView
        // comes first.
        if (listView == null || messageDao == null) {
            return;
        }
        // Descending id order puts the most recently stored message first. A new adapter is set on
        // each call rather than updating the old one.
        List<Message> messages = messageDao.queryBuilder()
                .where(MessageDao.Properties.InboxId.eq(inboxId))
                .orderDesc(MessageDao.Properties.Id)
                .list();
        listView.setAdapter(new MessageAdapter(getActivity(), messages));
    }

    private static class MessageAdapter extends ArrayAdapter<Message> {
        private final LayoutInflater inflater;

        private MessageAdapter(Context context, List<Message> messages) {
            super(context, 0, messages);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; all three text fields are set on every call so no text
            // from an earlier message remains.
            View view = convertView == null ? inflater.inflate(R.layout.item_message, parent, false) : convertView;
            Message message = getItem(position);
            ((TextView) view.findViewById(R.id.title)).setText(message.getTitle());
            ((TextView) view.findViewById(R.id.subtitle)).setText(message.getCreated());
            // The HTML body is reduced to plain text for the preview; a null body clears the field
            // instead of being passed to Html.fromHtml.
            String body = message.getBody();
            ((TextView) view.findViewById(R.id.text)).setText(body == null ? null : Html.fromHtml(body).toString());
            return view;
        }
    }
}
