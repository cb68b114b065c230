/*
 * Syncs a guide's attendee list from the server into the guide's local database. queue builds an
 * Api and calls execute, which starts a background Task unless the static executing flag shows one
 * is already running. The task asks for attendees changed since the stored sync point and streams
 * the JSON response file. In one transaction with the guide's database attached, it inserts or
 * replaces each attending entry and deletes the others, and it takes "server_time" as the new sync
 * point. onPostExecute saves that point and clears the flag.
 */
package com.sydato.android.app.guide.module.attendees;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiResponse;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.attendee.AttendeeSync;
import com.sydato.android.app.api.attendee.GetAttendeesRequest;
import com.sydato.android.appguidedatabase.AttendeeDao;
import com.sydato.android.appguidedatabase.DaoSession;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.Guide;
import com.sydato.android.task.Task;
import com.sydato.android.util.JsonArrayWrapper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class RefreshAttendees {

    /**
     * Shared by every instance and every guide. While any refresh runs, a call to execute for any
     * guide is dropped, not queued.
     */
    public static boolean executing = false;

    public static void queue(Guide guide, Context context) {
        Api api = ApiUtil.newApi(context);
        new RefreshAttendees(guide, context).execute(api);
    }

    private final AttendeeDao dao;
    private final Context context;
    private final AttendeesState state;
    private final Guide guide;
    private final String gbst;
    private final GuidebookDatabase db;
    private final DaoSession session;

    public RefreshAttendees(Guide guide, Context context) {
        this.guide = guide;
        this.db = new GuidebookDatabase(context);
        this.session = db.newAppSession();
        // The session token is read once here, so a later sign-in is not seen by this instance.
        this.gbst = SessionState.getInstance(context).getData();
        this.dao = session.getAttendeeDao();
        this.state = AttendeesState.getInstance(guide.getGuideId(), context);
        this.context = context.getApplicationContext();
    }

    public void execute(Api api){
        if (!executing){
            executing = true;
            new Execute(api).queue();
        }
    }

    private class Execute extends Task<Boolean> {

        private final Api api;
        private long start;
        private long since = -1L;

        private Execute(Api api) {
            this.api = api;
        }

        @Override
        protected void onPreExecute() {
            start = System.currentTimeMillis();
            super.onPreExecute();
        }

        @Override
        protected Boolean execute() throws Cancelled {
            boolean success = false;
            // state.getSince() supplies the sync point saved by an earlier run, so only changes
            // after it are requested.
            GetAttendeesRequest request = new GetAttendeesRequest(guide.getGuideId(), gbst, state.getSince(), context);
            ApiResponse<File> response = request.execute(api);
            // An unsuccessful response returns false and leaves since at -1, so the sync point
            // does not move.
            if (response.successful()) {
                success = true;
                try {
                    File tmp = response.getResponse();
                    readResponse(new JsonReader(new FileReader(tmp)));
                    FileUtils.deleteQuietly(tmp);
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                    // Reset because "server_time" may already have been read before the failure.
                    // Without the reset, a partly applied response would still advance the sync
                    // point.
                    since = -1L;
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute() {
            // since stays -1 unless the response carried server_time and was read without error, so
            // the sync point moves only when the server sent one and the run succeeded.
            if (since > 0) {
                state.updated(since);
            }
            // Cleared here, after the sync point is saved, so the next execute call can start a
            // new run.
            executing = false;
        }

        /**
         * Keys are handled in stream order. InsertAttendees reads the "data" array from this same
         * reader, so when it returns the loop carries on at the next key.
         */
        private void readResponse(JsonReader reader) throws IOException {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("data".equals(name)) {
                    InsertAttendeesSqlRunnable insertAttendees = new InsertAttendeesSqlRunnable(reader);
                    // The inserts run while the database file at the guide's app database path is
                    // attached.
                    db.runWithAttachedDb(insertAttendees, guide.getAppDatabasePath());
                } else if ("server_time".equals(name)) {
                    since = reader.nextLong();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
        }

        private class InsertAttendeesSqlRunnable implements GuidebookDatabase.SqlRunnable<Void> {

            private final JsonReader reader;

            private InsertAttendeesSqlRunnable(JsonReader reader) {
                this.reader = reader;
            }

            @Override
            public Void run() {
                // runInTx applies all inserts and deletes from one array as a single transaction.
                session.runInTx(new InsertAttendees(reader));
                return null;
            }

        }

    }

    private class InsertAttendees implements Runnable {

        private final JsonArrayWrapper<AttendeeSync> wrapper;

        private InsertAttendees(JsonReader reader) {
            wrapper = new JsonArrayWrapper<>(reader, ApiUtil.GSON, AttendeeSync.class);
        }

        @Override
        public void run() {
            // Entries are read lazily from the stream. An attending entry replaces any row with
            // the same key. A non-attending entry deletes by user id, which removes nothing if
            // that user is not stored.
            for (AttendeeSync attendee : wrapper) {
                if (attendee.isAttending()) {
                    dao.insertOrReplace(attendee.getAttendee());
                } else {
                    dao.queryBuilder()
                            .where(AttendeeDao.Properties.Id.eq(attendee.getUserId()))
                            .buildDelete()
                            .executeDeleteWithoutDetachingEntities();
                }
            }
            wrapper.end();
        }

    }

}
