/*
 * Binds the attendee preview layout: a section of connected users and a section of other
 * attendees, each backed by its own adapter, plus a CheckinButton and loading and content panels.
 * It observes SearchResult from Preview and pushes each section's items and has-more flag into
 * that section's adapter and view. The "more" links open the full list activities for the guide.
 * The connected section is hidden while the session is null. The constructor registers observers
 * on SessionState and CurrentUserAttendingEvents, and unbind removes them, so the owner must call
 * it when the view goes away.
 */
package com.sydato.android.app.guide.module.attendees.preview;

import android.content.Context;
import android.view.View;

import com.sydato.android.Connection;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserAttendingEvents;
import com.sydato.android.app.account.PublicUser;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.guide.module.attendees.ConnectedUserAdapter;
import com.sydato.android.app.guide.module.attendees.ConnectionListener;
import com.sydato.android.app.guide.module.attendees.OtherAdapter;
import com.sydato.android.app.guide.module.attendees.OtherListener;
import com.sydato.android.app.guide.module.attendees.PublicUserAdapter;
import com.sydato.android.app.guide.module.attendees.SearchResult;
import com.sydato.android.app.guide.module.attendees.SectionResult;
import com.sydato.android.app.guide.module.attendees.full.ConnectedListActivity;
import com.sydato.android.app.guide.module.attendees.full.OtherListActivity;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.guide.Guide;

public class PreviewView implements SmartObserver<SearchResult> {

    private final Guide guide;
    private final Context context;
    private final PreviewAdapterView<Connection> connectedView;
    private final PreviewAdapterView<Attendee> othersView;
    private final ConnectedUserAdapter connectedAdapter;
    private final OtherAdapter otherAdapter;

    /**
     * Exposed directly; its click Listener is set through setCheckinButtonListener.
     */
    public final CheckinButton checkinButton;

    private final View loading;
    private final View content;
    private final SessionState sessionState;
    private final SessionListener sessionListener = new SessionListener();

    public PreviewView(Guide guide, View view) {
        this.guide = guide;
        context = view.getContext();
        loading = view.findViewById(R.id.loading);
        // The layout ids must resolve to PreviewAdapterView instances, or the cast throws.
        connectedView = (PreviewAdapterView<Connection>) view.findViewById(R.id.connected);
        // The shared empty message is formatted with the section's title, so each section names
        // itself.
        connectedView.setEmptyText(context.getString(R.string.ATTENDEES_EMPTY_MESSAGE, context.getString(R.string.CONNECTED_ATTENDEES)));
        othersView = (PreviewAdapterView<Attendee>) view.findViewById(R.id.other);
        othersView.setEmptyText(context.getString(R.string.ATTENDEES_EMPTY_MESSAGE, context.getString(R.string.OTHER_ATTENDEES)));
        content = view.findViewById(R.id.content);

        connectedView.setTitle(R.string.CONNECTED_ATTENDEES);
        othersView.setTitle(R.string.OTHER_ATTENDEES);
        connectedAdapter = new ConnectedUserAdapter(view.getContext());
        otherAdapter = new OtherAdapter(view.getContext());
        // setAdapter builds the rows right away and rebuilds them whenever the adapter reports a
        // data change.
        connectedView.setAdapter(connectedAdapter);
        othersView.setAdapter(otherAdapter);
        connectedView.setMoreClickListener(new ConnectedMoreListener());
        othersView.setMoreClickListener(new OtherMoreListener());
        connectedView.setUserListener(new ConnectionListener(context));
        othersView.setUserListener(new OtherListener(context));
        // The button registers with user state itself; createCheckinButton adds the attendance
        // registration.
        checkinButton = createCheckinButton(view, guide);
        sessionState = SessionState.getInstance(context);
        sessionState.addObserver(sessionListener);
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }
    public void showContent() {
        loading.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Removes every registration made in the constructor and in createCheckinButton.
     */
    public void unbind() {
        connectedAdapter.unbind();
        otherAdapter.unbind();
        checkinButton.deleteObservers();
        sessionState.deleteObserver(sessionListener);
    }

    public void setConnectedUserAdapterListener(ConnectedUserAdapter.Listener listener) {
        connectedAdapter.setListener(listener);
    }

    public void setOtherAdapterListener(OtherAdapter.Listener listener) {
        otherAdapter.setListener(listener);
    }

    public void setCheckinButtonListener(CheckinButton.Listener listener) {
        checkinButton.setListener(listener);
    }

    @Override
    public void update(SearchResult data) {
        // A null result leaves both sections as they are.
        if(data != null) {
            setResult(data.getConnectedAttendees(), connectedAdapter, connectedView);
            setResult(data.getOtherAttendees(), otherAdapter, othersView);
        }
    }

    private class OtherMoreListener implements PreviewAdapterView.MoreClickListener {
        @Override
        public void onMoreClicked() {
            OtherListActivity.start(guide.getGuideId(), context);
        }
    }

    private class ConnectedMoreListener implements PreviewAdapterView.MoreClickListener {
        @Override
        public void onMoreClicked() {
            ConnectedListActivity.start(guide.getGuideId(), context);
        }
    }

    /**
     * The shared type parameter keeps the section result, adapter and view on the same user type.
     */
    private static <T extends PublicUser> void setResult(SectionResult<T> result, PublicUserAdapter<T> adapter, PreviewAdapterView<T> listView) {
        adapter.update(result.getItems());
        // The has-more flag shows or hides the "more" link that opens the full list.
        listView.setHasMore(result.hasMore());
    }

    private CheckinButton createCheckinButton(View view, Guide guide) {
        CheckinButton checkinButton = new CheckinButton(view, guide.getGuideId());
        // Registered before the button is returned, so it gets attendance updates;
        // CheckinButton.deleteObservers removes this registration.
        CurrentUserAttendingEvents.getInstance(context).addObserver(checkinButton);
        return checkinButton;
    }

    private class SessionListener implements SmartObserver<String> {
        @Override
        public void update(String data) {
            // A null session string means signed out, so the connected section is hidden.
            if(data == null) {
                connectedView.setVisibility(View.GONE);
            } else {
                connectedView.setVisibility(View.VISIBLE);
            }
        }
    }
}
