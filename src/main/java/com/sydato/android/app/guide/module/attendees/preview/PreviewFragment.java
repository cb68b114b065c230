/*
 * Runs the attendee preview screen as a retained fragment. A Preview model is built once, on the
 * first attach. Each view creation then makes a PreviewView that observes the model and an
 * initial-loading flag. Refreshes of connections and attendees are queued at the first attach and
 * from the refresh menu item. Attendee-state callbacks and ConnectionState notifications make the
 * model search again. The action-bar filter feeds its query into the model's search. Check-in
 * clicks need a session; without one a sign-in dialog is shown.
 */
package com.sydato.android.app.guide.module.attendees.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.account.signin.SignInActivity;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.app.connection.request.RefreshConnections;
import com.sydato.android.app.guide.module.ModuleFragment;
import com.sydato.android.app.guide.module.attendees.ActionBarFilter;
import com.sydato.android.app.guide.module.attendees.AttendeesState;
import com.sydato.android.app.guide.module.attendees.CheckInRequest;
import com.sydato.android.app.guide.module.attendees.ConnectedUserListener;
import com.sydato.android.app.guide.module.attendees.OtherUserListener;
import com.sydato.android.app.guide.module.attendees.RefreshAttendees;
import com.sydato.android.app.mvvm.SmartObservable;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.appguidedatabase.AttendeeDao;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.Guide;

public class PreviewFragment extends ModuleFragment
        implements
        CheckinButton.Listener,
        AttendeesState.Listener, SmartObserver,
        ActionBarFilter.Listener
{

    private Preview preview;
    private PreviewView view;
    /**
     * The filter shows the attendee-search hint, and its query reaches filter(String).
     */
    private final ActionBarFilter filter = new ActionBarFilter(R.string.SEARCH_ATTENDEES_HINT);
    private ConnectedUserListener connectedUserListener;
    private OtherUserListener otherUserListener;
    /**
     * Starts false and is set true only when no attendees are cached, so the loading panel appears
     * only for a first load with an empty cache.
     */
    private final InitialLoading initialLoading = new InitialLoading();
    private InitialLoadingListener initialLoadingListener;
    private Menu optionsMenu;

    @Override
    public boolean onCheckinButtonClicked(int guideId, boolean isAttending) {
        // Null session data means not signed in; returning false keeps CheckinButton out of its
        // loading state.
        if(SessionState.getInstance(getActivity()).getData() == null) {
            showSignInDialog();
            return false;
        } else {
            // Returning true after queuing makes the button show progress until attendance
            // updates.
            RequestQueue.getInstance().queue(new CheckInRequest.SetAttendance(getActivity(), guideId, isAttending));
            return true;
        }
    }

    @Override
    public void update() {
        // The first attendee update ends the initial loading panel; the flag is only changed while
        // it is set.
        if(initialLoading.getData()) {
            initialLoading.setData(false);
        }
        // Stops any spinner started by refresh(), whether or not this update came from it.
        setRefreshActionButtonState(false);
        preview.refresh();
    }

    @Override
    public void update(Object data) {
        // Any ConnectionState notification re-runs the current search, and its payload is ignored.
        preview.refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        filter.onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
        // The refresh item is added after the filter and superclass items, always shown in the
        // action bar, with order 10.
        menu.add(
                Menu.NONE, R.id.refresh, 10, R.string.MENU_REFRESH)
                .setIcon(R.drawable.action_bar_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                return refresh();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Swaps a progress action view in or out; before the menu exists, optionsMenu is null and
     * nothing happens.
     */
    public void setRefreshActionButtonState(boolean refreshing) {
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu.findItem(R.id.refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setActionView(R.layout.actionbar_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These registrations are matched in onDestroy. Because the instance is retained, they
        // survive configuration changes rather than being redone per activity.
        AttendeesState.getInstance(getGuide().getGuideId(), getActivity().getApplicationContext()).addListener(this);
        ConnectionState.getInstance(getActivity()).addObserver(this);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
            // A retained fragment re-attaches to each new activity, so the check keeps the model
            // and listeners from being rebuilt. The application context keeps the model from
            // holding an activity.
            if(!isInitialized()) {
                preview = new Preview(getGuide(), activity.getApplicationContext());
                preview.refresh();
                otherUserListener = new OtherUserListener(getGuide().getGuideId(), this);
                connectedUserListener = new ConnectedUserListener(this);
                filter.setListener(this);
                // The cache check runs a database query synchronously on this call.
                if(!hasCachedAttendees(getGuide())) {
                    initialLoading.setData(true);
                }
                refreshInBackground();
            }
    }

    @Override
    public void onDestroy() {
        AttendeesState.getInstance(getGuide().getGuideId(), getActivity()).removeListener(this);
        ConnectionState.getInstance(getActivity()).deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendees_preview, container, false);
        // A new PreviewView is made per view hierarchy, while the model and listeners are reused
        // from the first attach.
        this.view = new PreviewView(getGuide(), view);
        this.view.setCheckinButtonListener(this);
        this.view.setConnectedUserAdapterListener(connectedUserListener);
        this.view.setOtherAdapterListener(otherUserListener);

        // Content is the default; the loading observer is what switches to the spinner while the
        // flag is true.
        this.view.showContent();
        this.initialLoadingListener = new InitialLoadingListener(this.view);
        initialLoading.addObserver(initialLoadingListener);

        // The view observes the model only after its listeners are wired.
        preview.addObserver(this.view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops the retained model, the loading flag and the singletons from
        // referencing the destroyed views.
        view.unbind();
        preview.deleteObserver(view);
        initialLoading.deleteObserver(initialLoadingListener);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Short-circuit evaluation consults the connected-user listener only if the other-user
        // listener didn't handle the result.
        boolean handled =
                otherUserListener.onActivityResult(requestCode, resultCode, data)
                || connectedUserListener.onActivityResult(requestCode, resultCode, data);

        if(!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void filter(String query) {
        preview.search(query);
    }

    private Dialog showSignInDialog() {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.FEATURE_REQUIRES_SIGN_IN)
                .setPositiveButton(R.string.SIGN_IN, new SignInListener())
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    private boolean isInitialized() {
        return preview != null;
    }

    private class SignInListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SignInActivity.start(getActivity());
        }
    }

    private static class InitialLoading extends SmartObservable<Boolean> {
        private InitialLoading() {
            setData(false);
        }
    }

    private static class InitialLoadingListener implements SmartObserver<Boolean> {
        private final PreviewView view;
        private InitialLoadingListener(PreviewView view) {
            this.view = view;
        }

        @Override
        public void update(Boolean data) {
            if(data) {
                view.showLoading();
            } else {
                view.showContent();
            }
        }
    }

    private boolean hasCachedAttendees(Guide guide) {
        GuidebookDatabase db = new GuidebookDatabase(getActivity());
        final AttendeeDao dao = db.newAppSession().getAttendeeDao();
        // Runs the check with the guide's database attached; a null result counts as no cache.
        Boolean hasCachedAttendees = db.runWithAttachedDb(new HasCachedAttendees(dao), guide.getAppDatabasePath());
        return hasCachedAttendees == null ? false : hasCachedAttendees;
    }

    private static class HasCachedAttendees implements GuidebookDatabase.SqlRunnable<Boolean> {

        private final AttendeeDao dao;

        private HasCachedAttendees(AttendeeDao dao) {
            this.dao = dao;
        }

        @Override
        public Boolean run() {
            // True when the attendee table has at least one row.
            return dao.queryBuilder().limit(1).count() > 0;
        }
    }

    /**
     * Returns true to mark the menu selection as handled.
     */
    private boolean refresh() {
        setRefreshActionButtonState(true);
        refreshInBackground();
        return true;
    }

    private void refreshInBackground() {
        // Both connections and attendees are queued on every refresh.
        RefreshConnections.queue(getActivity());
        RefreshAttendees.queue(getGuide(), getActivity());
    }
}
