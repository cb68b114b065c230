/*
 * Downloads one inbox's message list for a guide and inserts each message whose id is not yet in
 * the local message table, then posts a MessagesUpdated event. The request URL carries the newest
 * id already stored for that inbox. That id is read through the same DAO that onPreExecute opens,
 * so the DAO must exist before execute runs. A network failure yields an empty array and so no
 * inserts. A response body that is not a JSON array is rethrown unchecked.
 */
package com.sydato.android.app.guide.module.message;

import android.content.Context;

import com.sydato.android.Message;
import com.sydato.android.MessageDao;
import com.sydato.android.R;
import com.sydato.android.app.api.ApiUtils;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.task.Task;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches new messages for an inbox and stores the ones not yet saved.
 */
public class UpdateMessages extends Task {

    private final String productIdentifier;
    private final int inboxId;
    private final Context context;
    private GuidebookDatabase db;
    private MessageDao messageDao;

    /**
     * Looks the guide up among downloaded guides only, and throws GuideNotFoundException when none
     * has this id instead of building a task with no product identifier.
     */
    public static UpdateMessages fromGuideId(int guideId, int inboxId, Context context) {
        Guide guide = GuideSet.get().getDownloadedWithId(guideId);
        if (guide == null) throw new GuideNotFoundException(guideId);
        return fromProductIdentifier(guide.getProductIdentifier(), inboxId, context);
    }

    public static UpdateMessages fromProductIdentifier(String productIdentifier, int inboxId, Context context) {
        return new UpdateMessages(productIdentifier, inboxId, context);
    }

    private UpdateMessages(String productIdentifier, int inboxId, Context context) {
        this.productIdentifier = productIdentifier;
        this.inboxId = inboxId;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // Opened here and not in the constructor; execute() and getNewestStoredId() both depend on
        // messageDao being set before they run.
        db = new GuidebookDatabase(context);
        messageDao = db.newGearsSession().getMessageDao();
    }

    @Override
    protected Object execute() throws Cancelled {
        // go to the server and get a new message.
        JSONArray json = getMessageFromGears();

        // compare id against db
        // save to db if it doesn't already exist
        for (int i = 0; i < json.length(); i++) {
            Message message = Message.fromJson(json.optJSONObject(i));
            // Existence is checked by key through load, so a message that is already stored is
            // left unchanged, not updated with the server's copy.
            Message existing = messageDao.load(message.getId());
            if (existing == null) {
                messageDao.insert(message);
            }
        }

        // No result value is produced; completion is signalled by the event posted in
        // onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute() {
        new MessagesUpdated().post();
    }

    private JSONArray getMessageFromGears() {
        try {
            // Building the URL queries the database through getNewestStoredId(), so this must run after
            // onPreExecute().
            URL url = makeMessageRequestUrl();
            URLConnection urlConnection = url.openConnection();
            ApiUtils.setHeaders(urlConnection, context);
            InputStream urlInputStream = urlConnection.getInputStream();
            String response = IOUtils.toString(urlInputStream);
            return new JSONArray(response);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            // An I/O failure is logged and turned into an empty array, so execute inserts nothing
            // and finishes normally.
            e.printStackTrace();
            return new JSONArray();
        }
    }

    private long getNewestStoredId() {
        // Fetches at most one row, the highest id in this inbox, by ordering ids descending with a
        // limit of 1.
        List<Message> newest = messageDao.queryBuilder().where(MessageDao.Properties.InboxId.eq(inboxId)).limit(1).orderDesc(MessageDao.Properties.Id).list();
        Message lastMessage = (newest.size() == 0) ? null : newest.get(0);

        // An inbox with no stored messages sends -1 as the newest id; otherwise the stored id is
        // sent, e.g. 42.
        if (lastMessage == null) {
            return -1;
        } else {
            return lastMessage.getId();
        }
    }

    private URL makeMessageRequestUrl() {
        try {
            // The url_inbox resource is a format string filled with the product identifier, the
            // inbox id and the newest stored id, in that order.
            String url = context.getString(R.string.url_inbox, productIdentifier, inboxId, getNewestStoredId());
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public static class GuideNotFoundException extends RuntimeException {
        public GuideNotFoundException(int guideId) {
            super("guide " + guideId + " not found.");
        }
    }

}
