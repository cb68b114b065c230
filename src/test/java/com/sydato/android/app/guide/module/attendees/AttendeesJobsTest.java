/*
 * Drives the attendees preview screen end to end: each test seeds users, cards, connection
 * requests and attendance straight on the server, optionally signs in, opens the preview through a
 * guide link, then clicks views and polls until the screen and the server agree. Sections of the
 * preview are read by position among their visible name-bearing child rows, so names(),
 * actionText() and chooseAction() all count rows the same way. Server checks query by the second
 * element of a user array, the same value attend() sends.
 */
package com.sydato.android.app.guide.module.attendees;

import static com.sydato.android.TestSupport.card;
import static com.sydato.android.TestSupport.connect;
import static com.sydato.android.TestSupport.openFilter;
import static com.sydato.android.TestSupport.pickFromPopup;
import static com.sydato.android.TestSupport.serverGet;
import static com.sydato.android.TestSupport.serverAvatar;
import static com.sydato.android.TestSupport.serverPost;
import static com.sydato.android.TestSupport.serverUser;
import static com.sydato.android.TestSupport.showsAvatarPicture;
import static com.sydato.android.TestSupport.signIn;
import static com.sydato.android.TestSupport.slideToShare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.TestSupport;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.account.cards.ConfirmCardActivity;
import com.sydato.android.app.account.cards.SelectCardActivity;
import com.sydato.android.app.guide.module.attendees.full.OtherListActivity;
import com.sydato.android.app.guide.module.attendees.preview.PreviewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Checking in to a guide, its attendees (browse, search, sync), and connecting with them. */
@RunWith(RobolectricTestRunner.class)
public class AttendeesJobsTest {

    /**
     * The account states are singletons, and running animations sit in static lists, kept across tests in this JVM:
     * each test starts signed out on its own database, with no animation of an earlier test.
     */
    @Before
    @After
    public void forgetSignedInUser() throws Exception {
        // Running this both before and after every test means even a failing test leaves no
        // sign-in or animation behind for the next one.
        TestSupport.resetAppStatics();
    }

    /** Signed out, "I'm attending" asks to sign in first; signed in, it checks in on the server and lists me. */
    @Test
    public void checkInToGuide() throws Exception {
        // Each test uses its own guide id and e-mail addresses, so the server records the tests
        // create never share a guide or a user.
        TestGuides.createAndDownload(5381, "at.attend.docks", "Docks Meetup", "Boston");
        serverUser("checkin.me@example.com", "Mia", "Checkin");

        PreviewActivity preview = open("gb://guide/5381/attendees");
        TextView attend = (TextView) preview.findViewById(R.id.attendButton);
        assertEquals(preview.getString(R.string.CHECKIN), attend.getText().toString());
        attend.performClick();
        // The dialog the click just opened is the most recent one, so it can be fetched without a
        // reference from the activity.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(preview.getString(R.string.FEATURE_REQUIRES_SIGN_IN), shadowOf(ask).getMessage().toString());
        // Declining leaves the user signed out; the second half of the test then signs in
        // explicitly.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The session's data is the value later passed as gbst to read this user's attendance from
        // the server.
        String me = SessionState.getInstance(signIn("checkin.me@example.com")).getData();
        // Reopened after signing in, so the preview is built against the new session.
        preview = open("gb://guide/5381/attendees");
        TextView button = (TextView) preview.findViewById(R.id.attendButton);
        button.performClick();
        // Check-in completes asynchronously; the label switching to CHECKEDIN is the sign that the
        // round trip finished.
        TestSupport.waitFor(() -> button.getText().toString().equals(button.getContext().getString(R.string.CHECKEDIN)));
        assertTrue(serverGet("/ua/v1/attendance/5381/?gbst=" + me).contains("\"attending\":true"));
        View other = preview.findViewById(R.id.other);
        TestSupport.waitFor(() -> names(other).equals("[Mia Checkin]"));
        // Mia is the only attendee and is the signed-in user, so her row's action text reads YOU
        // rather than an action.
        assertEquals(preview.getString(R.string.YOU), actionText(other, 0));
    }

    /** The attendees from the server by last name with their avatars, five and "more"; a search with no match, one with a match; a newcomer after a refresh. */
    @Test
    public void browseSearchAndSyncAttendees() throws Exception {
        TestGuides.createAndDownload(5391, "at.attend.wharf", "Wharf Meetup", "Boston");
        String[] bob = serverUser("browse.bob@example.com", "Bob", "Baker");
        serverAvatar(bob);
        attend(5391, bob);
        attend(5391, serverUser("browse.ann@example.com", "Ann", "Able"));
        for (String name : new String[] {"Kim Kay", "Lou Lee", "Moe May", "Ned Nye"}) {
            attend(5391, serverUser("browse." + name.charAt(0) + "@example.com", name.split(" ")[0], name.split(" ")[1]));
        }
        // Max signs in but never attends, so he appears in no list and the full count stays at
        // attendees only.
        serverUser("browse.me@example.com", "Max", "Browser");
        signIn("browse.me@example.com");

        PreviewActivity preview = open("gb://guide/5391/attendees");
        View other = preview.findViewById(R.id.other);
        // The six sort by last name Able, Baker, Kay, Lee, May, Nye; the preview shows only the
        // first five, so Ned Nye is left out.
        TestSupport.waitFor(() -> names(other).equals("[Ann Able, Bob Baker, Kim Kay, Lou Lee, Moe May]"));
        TestSupport.waitFor(() -> showsAvatarPicture(rows(other).get(1)));
        SearchView search = openFilter(preview);
        search.setQuery("zed", false);
        // "zed" matches nobody, so the section has no visible rows and its empty view is shown.
        TestSupport.waitFor(() -> names(other).equals("[]"));
        assertEquals(View.VISIBLE, other.findViewById(R.id.empty).getVisibility());
        search.setQuery("bob", false);
        TestSupport.waitFor(() -> names(other).equals("[Bob Baker]"));
        // Clearing the query restores the unfiltered list before the refresh check below.
        search.setQuery("", false);

        attend(5391, serverUser("browse.cy@example.com", "Cy", "Cole"));
        preview.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.refresh));
        // Cole sorts between Baker and Kay, so Cy enters the top five and Moe May drops out.
        TestSupport.waitFor(() -> names(other).equals("[Ann Able, Bob Baker, Cy Cole, Kim Kay, Lou Lee]"));

        other.findViewById(R.id.more).performClick();
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OtherListActivity.class.getName(), more.getComponent().getClassName());
        OtherListActivity full = Robolectric.buildActivity(OtherListActivity.class, more).setup().get();
        ListView list = (ListView) full.findViewById(R.id.list);
        // The full list holds all seven attendees: the six seeded first plus Cy.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
    }

    /** Signed out, "connect" asks to sign in first; signed in, send my card to one attendee, turn down another's request, then cancel my own request. */
    @Test
    public void connectAndAnswerRequests() throws Exception {
        TestGuides.createAndDownload(5401, "at.attend.pier", "Pier Meetup", "Boston");
        String[] me = serverUser("connect.me@example.com", "Meg", "Connector");
        card(me, "card-att-meg", "Skipper");
        String[] dan = serverUser("connect.dan@example.com", "Dan", "Asker");
        // Dan sends a connection request to Meg with his card, which places him in her connected
        // section once she signs in.
        connect(dan, me[0], card(dan, "card-att-dan", "Diver"));
        attend(5401, dan);
        String[] eve = serverUser("connect.eve@example.com", "Eve", "Other");
        attend(5401, eve);

        PreviewActivity signedOut = open("gb://guide/5401/attendees");
        View others = signedOut.findViewById(R.id.other);
        // Signed out, nobody is connected, so both attendees sit in the other section, by last
        // name.
        TestSupport.waitFor(() -> names(others).equals("[Dan Asker, Eve Other]"));
        // Row 1 is Eve; the action is refused because nobody is signed in.
        chooseAction(others, 1, signedOut.getString(R.string.CONNECT));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(signedOut.getString(R.string.CONNECT_REQUIRES_SIGN_IN), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        signIn("connect.me@example.com");
        PreviewActivity preview = open("gb://guide/5401/attendees");
        View connected = preview.findViewById(R.id.connected);
        View other = preview.findViewById(R.id.other);
        // Signed in as Meg, Dan's pending request moves him to the connected section while Eve
        // stays in other.
        TestSupport.waitFor(() -> names(connected).equals("[Dan Asker]") && names(other).equals("[Eve Other]"));

        chooseAction(other, 0, preview.getString(R.string.CONNECT));
        // The intent is kept so the selection's result can later be handed back to the preview
        // under it.
        Intent selectIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
        SelectCardActivity select = Robolectric.buildActivity(SelectCardActivity.class, selectIntent).setup().get();
        GridView cards = (GridView) select.findViewById(R.id.gridView);
        TestSupport.waitFor(() -> cards.getAdapter().getCount() == 1);
        shadowOf(cards).performItemClick(0);
        Intent confirmIntent = shadowOf(select).getNextStartedActivityForResult().intent;
        ConfirmCardActivity confirm = Robolectric.buildActivity(ConfirmCardActivity.class, confirmIntent).setup().get();
        // Each activity was built on its own, so results are passed back by hand, innermost first:
        // the confirmation's result to the selection, then the selection's to the preview.
        slideToShare(confirm);
        shadowOf(select).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        shadowOf(preview).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Eve's server connections now include Meg's card, proving the request was sent.
        TestSupport.waitFor(() -> serverGet("/ua/v1/connection/?gbst=" + eve[1]).contains("card-att-meg"));
        // Eve joins Dan in the connected section; Asker sorts before Other.
        TestSupport.waitFor(() -> names(connected).equals("[Dan Asker, Eve Other]"));

        // Row 0 is Dan, whose inbound request is turned down.
        chooseAction(connected, 0, preview.getString(R.string.REJECT_CONNECTION));
        // Rejection is done only when Dan has neither an inbound nor an outbound connection left
        // on the server.
        TestSupport.waitFor(() -> !serverGet("/ua/v1/connection/?gbst=" + dan[1]).contains("\"inbound\"")
            && !serverGet("/ua/v1/connection/?gbst=" + dan[1]).contains("\"outbound\""));
        // Dan's row may not have left the screen yet, so Eve's index is taken from the current
        // list: 0 if she is alone, otherwise 1 after Dan.
        chooseAction(connected, names(connected).equals("[Eve Other]") ? 0 : 1, preview.getString(R.string.CANCEL_CONNECTION));
        TestSupport.waitFor(() -> !serverGet("/ua/v1/connection/?gbst=" + eve[1]).contains("card-att-meg"));
        // With both connections gone the connected section has no visible rows.
        TestSupport.waitFor(() -> names(connected).equals("[]"));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static PreviewActivity open(String gbUri) throws Exception {
        // Returns only once the preview's content view is visible, so callers find their sections
        // already laid out.
        return TestGuides.openLink(gbUri, PreviewActivity.class, preview -> preview.findViewById(R.id.content).getVisibility() == View.VISIBLE);
    }

    /** The names in a preview section, in order. */
    private static String names(View section) {
        // Idling the main looper first runs any posted UI updates; since names() is called inside
        // waitFor conditions, every poll reads the rows afresh.
        shadowOf(section.getContext().getMainLooper()).idle();
        List<String> names = new ArrayList<String>();
        for (View row : rows(section)) {
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        // List.toString yields "[A, B]", or "[]" for no rows, the form the tests compare against.
        return names.toString();
    }

    private static List<View> rows(View section) {
        List<View> rows = new ArrayList<View>();
        ViewGroup group = (ViewGroup) section;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only direct children that contain a name view and are visible count as rows, so the
            // indexes used by the helpers count shown attendees only.
            if (group.getChildAt(i).findViewById(R.id.name) != null && group.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add(group.getChildAt(i));
            }
        }
        return rows;
    }

    private static String actionText(View section, int row) {
        // Throws IndexOutOfBoundsException when the section has fewer visible rows than the index
        // asks for.
        return ((TextView) rows(section).get(row).findViewById(R.id.actionText)).getText().toString();
    }

    /** Taps the row's action button and picks the entry from its popup menu. */
    private static void chooseAction(View section, int row, String action) {
        rows(section).get(row).findViewById(R.id.action).performClick();
        pickFromPopup(action);
    }

    // ---- other people, on their own devices: straight to the server -------------------------

    private static void attend(int guideId, String[] user) throws Exception {
        // Attends as another user straight on the server, keyed by that user's second element, the
        // same value the tests use for server queries.
        serverPost("/ua/v1/attendance/" + guideId + "/?gbst=" + user[1] + "&attending=true");
    }
}
