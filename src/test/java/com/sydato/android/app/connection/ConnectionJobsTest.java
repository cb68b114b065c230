/*
 * Robolectric tests drive the connections feature from start to finish against a test server.
 * Users, cards and connection requests are seeded on the server through TestSupport helpers. The
 * app is then signed in, and its activities are built and stepped by hand, with results passed
 * between them through shadow receiveResult calls. Sync and requests run asynchronously, so each
 * test polls with waitFor and checks both the screen and the server's connection JSON. Static app
 * state is reset before and after every test, and the latch that one test uses to hold the request
 * queue is released after every test.
 */
package com.sydato.android.app.connection;

import static com.sydato.android.TestSupport.card;
import static com.sydato.android.TestSupport.connect;
import static com.sydato.android.TestSupport.firstOf;
import static com.sydato.android.TestSupport.openFromMenu;
import static com.sydato.android.TestSupport.pickFromPopup;
import static com.sydato.android.TestSupport.serverGet;
import static com.sydato.android.TestSupport.serverPost;
import static com.sydato.android.TestSupport.serverUser;
import static com.sydato.android.TestSupport.signIn;
import static com.sydato.android.TestSupport.slideToShare;
import static com.sydato.android.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.Connection;
import com.sydato.android.ConnectionDao;
import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.TestSupport;
import com.sydato.android.app.account.cards.ConfirmCardActivity;
import com.sydato.android.app.account.cards.EditNoteActivity;
import com.sydato.android.app.account.cards.SelectCardActivity;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.guide.module.attendees.preview.PreviewActivity;
import com.sydato.android.app.main.MainActivity;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.guide.Guide;
import com.sydato.android.database.GuidebookDatabase;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

    /**
     * The database handle and the account states are singletons kept across tests in this JVM:
     * each test starts signed out on its own database.
     */
    @Before
    @After
    public void forgetSignedInUser() throws Exception {
        TestSupport.resetAppStatics();
    }

    /** Holds the request queue in the test of a card sent while offline; let go after each test, so a failure there stops the queue for no other test. */
    private final CountDownLatch offline = new CountDownLatch(1);

    @After
    public void releaseQueue() {
        // A latch already at zero ignores further countDown calls, so this has no effect when the
        // offline test has already released the latch itself.
        offline.countDown();
    }

    /**
     * Two attendees asked to connect; the connections screen from the main menu syncs,
     * lists them under "inbound" with the count and an avatar, and the "active" list is empty.
     */
    @Test
    public void connectionsSyncListAndCounts() throws Exception {
        // serverUser returns an array in which index 0 is used as the user id given to connect,
        // and index 1 as the gbst token in server URLs.
        String[] me = serverUser("list.me@example.com", "Lisa", "Lister");
        card(me, "card-lisa", "Organizer");
        String[] ann = serverUser("list.ann@example.com", "Ann", "Inbound");
        TestSupport.serverAvatar(ann);
        String[] ben = serverUser("list.ben@example.com", "Ben", "Inbound");
        // connect takes the sender, the recipient's id and the card id that card returns. Both Ann
        // and Ben send to Lisa, so both requests are inbound for her and neither is active.
        connect(ann, me[0], card(ann, "card-ann", "Designer"));
        connect(ben, me[0], card(ben, "card-ben", "Writer"));

        MainActivity main = signIn("list.me@example.com");
        final ConnectionsActivity connections = openFromMenu(main, R.id.connections, ConnectionsActivity.class);
        final ListView list = (ListView) connections.findViewById(R.id.list);
        // In these tests, navigation item 0 shows active connections, 1 inbound and 2 outbound.
        // The screen opens on item 0, which is empty because nothing is active yet.
        assertEquals(0, list.getAdapter().getCount());
        connections.getSupportActionBar().setSelectedNavigationItem(1);
        // The sync fills the list asynchronously, so the test polls until both inbound requests
        // have arrived.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Ann Inbound", name(list, 0));
        assertEquals("Ben Inbound", name(list, 1));
        // Only Ann has a server avatar, and she is row 0. The picture loads after the names, so it
        // gets its own wait.
        TestSupport.waitFor(() -> TestSupport.showsAvatarPicture(list.getChildAt(0)));
        SpinnerAdapter filters = filters(connections);
        // Position 1 of the filter spinner's drop-down is the inbound entry. Its badge carries the
        // number of inbound requests, here 2.
        TextView inbound = (TextView) filters.getDropDownView(1, null, list).findViewById(R.id.badge);
        assertEquals("2", inbound.getText().toString());
    }

    /**
     * Accept an inbound request by sharing one of two cards (select it, slide to share);
     * the connection turns active here and on the server. Mistake: backing out of the confirm
     * screen the first time, which leaves the card picker open.
     */
    @Test
    public void acceptInboundConnection() throws Exception {
        String[] me = serverUser("accept.me@example.com", "Abe", "Acceptor");
        card(me, "card-abe-1", "Host");
        card(me, "card-abe-2", "Coach");
        String[] cat = serverUser("accept.cat@example.com", "Cat", "Caller");
        connect(cat, me[0], card(cat, "card-cat", "Chemist"));

        MainActivity main = signIn("accept.me@example.com");
        final ConnectionsActivity connections = openFromMenu(main, R.id.connections, ConnectionsActivity.class);
        final ListView list = (ListView) connections.findViewById(R.id.list);
        connections.getSupportActionBar().setSelectedNavigationItem(1);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // Accepting does not share a card directly. It opens the card picker for a result, and the
        // test captures that picker next.
        chooseAction(list, 0, connections.getString(R.string.ACCEPT_CONNECTION));

        Intent selectIntent = shadowOf(connections).getNextStartedActivityForResult().intent;
        SelectCardActivity select = Robolectric.buildActivity(SelectCardActivity.class, selectIntent).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.gridView);
        // The grid offers Abe's own two cards, not Cat's.
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        Intent confirmIntent = shadowOf(select).getNextStartedActivityForResult().intent;
        ConfirmCardActivity confirm = Robolectric.buildActivity(ConfirmCardActivity.class, confirmIntent).setup().get();
        // The confirm screen is finished without sliding, so it returns whatever result it set by
        // default. The picker must take that as "not shared" and stay open.
        confirm.finish();
        shadowOf(select).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertTrue(!select.isFinishing());

        // The second pick uses position 1, and the last server check expects card-abe-2, which
        // ties that position to the second card created.
        shadowOf(grid).performItemClick(1);
        confirmIntent = shadowOf(select).getNextStartedActivityForResult().intent;
        confirm = Robolectric.buildActivity(ConfirmCardActivity.class, confirmIntent).setup().get();
        slideToShare(confirm);
        shadowOf(select).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // A completed share finishes the picker. Its result is then handed back to the connections
        // screen by hand, as the framework would.
        assertTrue(select.isFinishing());
        shadowOf(connections).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        connections.getSupportActionBar().setSelectedNavigationItem(0);
        // The wait covers both the local active list and the server's state. The accept request
        // reaches the server separately from the list refresh.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1
                && serverGet("/ua/v1/connection/?gbst=" + cat[1]).contains("\"active\""));
        assertEquals("Cat Caller", name(list, 0));
        assertTrue(serverGet("/ua/v1/connection/?gbst=" + cat[1]).contains("card-abe-2"));
    }

    /**
     * Reject an inbound request, cancel one's own outbound request and remove an active
     * connection from its profile. Mistake: tapping the pending outbound row opens nothing.
     */
    @Test
    public void rejectCancelAndRemoveConnections() throws Exception {
        String[] me = serverUser("remove.me@example.com", "Rita", "Remover");
        String mine = card(me, "card-rita", "Judge");
        String[] dan = serverUser("remove.dan@example.com", "Dan", "Declined");
        String[] eve = serverUser("remove.eve@example.com", "Eve", "Evaded");
        String[] fay = serverUser("remove.fay@example.com", "Fay", "Former");
        // Dan sends only, so his request is inbound. Rita sends only to Eve, so that one is
        // outbound. Fay and Rita each send to the other, which makes that connection active.
        connect(dan, me[0], card(dan, "card-dan", "Dancer"));
        connect(me, eve[0], mine);
        connect(fay, me[0], card(fay, "card-fay", "Farmer"));
        connect(me, fay[0], mine);

        MainActivity main = signIn("remove.me@example.com");
        final ConnectionsActivity connections = openFromMenu(main, R.id.connections, ConnectionsActivity.class);
        final ListView list = (ListView) connections.findViewById(R.id.list);
        connections.getSupportActionBar().setSelectedNavigationItem(1);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        chooseAction(list, 0, connections.getString(R.string.REJECT_CONNECTION));
        // The rejection must empty the inbound list and also mark the connection deleted on the
        // server, as seen through Dan's token.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0 && serverGet("/ua/v1/connection/?gbst=" + dan[1]).contains("\"deleted\""));

        connections.getSupportActionBar().setSelectedNavigationItem(2);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Eve Evaded", name(list, 0));
        // This drains every activity already started, so the null check after the tap sees only
        // what the tap itself starts.
        while (shadowOf(connections).getNextStartedActivity() != null) {
            // earlier screens (the first-run tutorial)
        }
        shadowOf(list).performItemClick(0);
        // A pending outbound row opens no profile, so nothing is started.
        assertEquals(null, shadowOf(connections).getNextStartedActivity());
        chooseAction(list, 0, connections.getString(R.string.CANCEL_CONNECTION));
        // Cancelling removes the outbound row locally and marks the connection deleted for Eve on
        // the server.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0 && serverGet("/ua/v1/connection/?gbst=" + eve[1]).contains("\"deleted\""));

        connections.getSupportActionBar().setSelectedNavigationItem(0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        // The active row for Fay opens her profile, which is the activity the connections screen
        // started for the tap.
        ConnectionProfileActivity profile = started(connections, ConnectionProfileActivity.class);
        assertEquals("Fay Former", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        shadowOf(profile).clickMenuItem(R.id.remove_connection);
        // Removing the connection from the profile menu must also empty the active list on the
        // connections screen.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0 && serverGet("/ua/v1/connection/?gbst=" + fay[1]).contains("\"deleted\""));
    }

    /**
     * An active connection's profile shows the person and the two cards they shared; the
     * note is written in the note editor and reaches the server. Mistake: the first edit is
     * cancelled, which keeps the note as it was.
     */
    @Test
    public void connectionProfileAndNote() throws Exception {
        String[] me = serverUser("note.me@example.com", "Nora", "Noter");
        String mine = card(me, "card-nora", "Scribe");
        String[] gus = serverUser("note.gus@example.com", "Gus", "Guest");
        card(gus, "card-gus-1", "Gardener");
        card(gus, "card-gus-2", "Glazier");
        // Gus sends one request carrying both card ids in a single comma-separated card_id, which
        // is why the profile grid later holds two cards.
        serverPost("/ua/v1/connection/?gbst=" + gus[1], "user_id", me[0], "card_id", "card-gus-1,card-gus-2");
        // Nora's reply makes the connection active, so it appears on the default item 0 without a
        // filter change.
        connect(me, gus[0], mine);

        MainActivity main = signIn("note.me@example.com");
        final ConnectionsActivity connections = openFromMenu(main, R.id.connections, ConnectionsActivity.class);
        final ListView list = (ListView) connections.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        ConnectionProfileActivity profile = started(connections, ConnectionProfileActivity.class);
        assertEquals("Gus Guest", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals(2, ((GridView) profile.findViewById(R.id.gridView)).getAdapter().getCount());

        profile.findViewById(R.id.notes_button).performClick();
        Intent noteIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditNoteActivity note = Robolectric.buildActivity(EditNoteActivity.class, noteIntent).setup().get();
        ((EditText) note.findViewById(R.id.editText)).setText("Not this");
        // Cancel still returns a result, which is passed back. The profile must keep its note as
        // the empty text it had before.
        shadowOf(note).clickMenuItem(R.id.cancel);
        shadowOf(profile).receiveResult(noteIntent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        assertEquals("", ((TextView) profile.findViewById(R.id.note)).getText().toString());

        profile.findViewById(R.id.notes_button).performClick();
        noteIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        note = Robolectric.buildActivity(EditNoteActivity.class, noteIntent).setup().get();
        ((EditText) note.findViewById(R.id.editText)).setText("Met at the greenhouse talk");
        shadowOf(note).clickMenuItem(R.id.save_button);
        shadowOf(profile).receiveResult(noteIntent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        // The saved note appears on the profile as soon as the result is received, before the
        // server confirms it.
        assertEquals("Met at the greenhouse talk", ((TextView) profile.findViewById(R.id.note)).getText().toString());
        // The note is looked up in Nora's connection JSON, under her token, because she wrote it.
        TestSupport.waitFor(() -> serverGet("/ua/v1/connection/?gbst=" + me[1]).contains("Met at the greenhouse talk"));
    }

    /**
     * Send a card to an attendee from the guide's attendee list while the request cannot
     * go out yet (the queue is busy and the app is then closed): the request is kept in the
     * database as pending and sent when the app starts again.
     */
    @Test
    public void sendCardToAttendeeKeptAndRetriedAtStartUp() throws Exception {
        // The test guide 5561 is created and downloaded first, so that the attendee URI below has
        // a guide to open.
        TestGuides.create(5561, "cn.connect.quay", "Quay Meetup", "Boston");
        Guide guide = TestGuides.download(5561, "cn.connect.quay", "Quay Meetup");
        // WORKAROUND as in the attendee tests: the guide's attendee and photo tables.
        SQLiteDatabase appDb = SQLiteDatabase.openOrCreateDatabase(guide.getAppDatabasePath(), null);
        // With ifNotExists set to true, this creates any missing tables in the guide's app
        // database. The handle is closed before the activity opens the same file.
        com.sydato.android.appguidedatabase.DaoMaster.createAllTables(appDb, true);
        appDb.close();
        String[] me = serverUser("retry.me@example.com", "Ray", "Retry");
        card(me, "card-ray", "Rigger");
        final String[] kai = serverUser("retry.kai@example.com", "Kai", "Keel");
        // Kai is marked as attending guide 5561, so he appears as the other attendee on the
        // preview.
        serverPost("/ua/v1/attendance/5561/?gbst=" + kai[1] + "&attending=true");
        signIn("retry.me@example.com");

        // UriLauncher turns the gb URI into the intent that opens the attendee preview for the
        // guide.
        Intent intent = UriLauncher.getIntent("gb://guide/5561/attendees", RuntimeEnvironment.getApplication());
        final PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        final ViewGroup other = (ViewGroup) preview.findViewById(R.id.other);
        // The action button only shows once Kai's entry has loaded, so the test waits for it
        // before tapping.
        TestSupport.waitFor(() -> other.findViewById(R.id.action) != null && other.findViewById(R.id.action).isShown());

        // The execute step of this request blocks until the latch opens. The test relies on it
        // holding the queue, so that the connect request queued later stays unsent.
        RequestQueue.getInstance().queue(new Request<Object, Object>() {
            public void onPreExecute() {
            }

            public Response<Object, Object> execute() {
                try {
                    offline.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return null;
            }

            public void onSuccess(Object data) {
            }

            public void onError(Object error) {
            }
        });
        other.findViewById(R.id.action).performClick();
        // Picking Connect from the attendee's popup starts the same select-and-confirm flow used
        // when accepting.
        pickFromPopup(preview.getString(R.string.CONNECT));
        Intent selectIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
        SelectCardActivity select = Robolectric.buildActivity(SelectCardActivity.class, selectIntent).setup().get();
        shadowOf((GridView) select.findViewById(R.id.gridView)).performItemClick(0);
        Intent confirmIntent = shadowOf(select).getNextStartedActivityForResult().intent;
        ConfirmCardActivity confirm = Robolectric.buildActivity(ConfirmCardActivity.class, confirmIntent).setup().get();
        slideToShare(confirm);
        shadowOf(select).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        shadowOf(preview).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        ConnectionDao dao = new GuidebookDatabase(preview).newGearsSession().getConnectionDao();
        Connection kept = dao.load(kai[0]);
        // The row is stored as outbound with request status 0 while the send is still waiting.
        assertEquals("outbound", kept.getState());
        assertEquals(Integer.valueOf(0), kept.getRequestStatus());
        // The server must not have the card yet, which proves the request is still held.
        assertTrue(!serverGet("/ua/v1/connection/?gbst=" + kai[1]).contains("card-ray"));

        // The app is closed before the request went out, and started again.
        RequestQueue.getInstance().clear();
        // Opening the latch lets the blocking request return, so it no longer holds the queue
        // after the simulated restart.
        offline.countDown();
        preview.finish();
        // Calling the application's onCreate again stands in for a fresh start, which is expected
        // to find the pending row and resend it.
        RuntimeEnvironment.getApplication().onCreate();
        TestSupport.waitFor(() -> serverGet("/ua/v1/connection/?gbst=" + kai[1]).contains("card-ray"));
        final ConnectionDao after = new GuidebookDatabase(preview).newGearsSession().getConnectionDao();
        // Once the resend succeeds, the stored request status moves from 0 to 1. A new DAO session
        // is used to read it back.
        TestSupport.waitFor(() -> Integer.valueOf(1).equals(after.load(kai[0]).getRequestStatus()));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Taps the row's action button and picks the entry from its popup menu. */
    private static void chooseAction(ListView list, int row, String action) {
        // getChildAt indexes only the rows currently laid out, which is enough for these short
        // lists that fit on screen.
        View rowView = list.getChildAt(row);
        rowView.findViewById(R.id.action).performClick();
        pickFromPopup(action);
    }

    private static String name(ListView list, int position) {
        // Idling the main looper first runs pending posted work, so the adapter reflects the
        // latest data. A fresh row is then built with a null convertView.
        shadowOf(list.getContext().getMainLooper()).idle();
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    private static SpinnerAdapter filters(Activity activity) {
        // The filter is found as the first AbsSpinner in the window's view tree. Its adapter
        // supplies the drop-down entries and their badges.
        return ((AbsSpinner) firstOf(activity.getWindow().getDecorView(), AbsSpinner.class)).getAdapter();
    }
}
