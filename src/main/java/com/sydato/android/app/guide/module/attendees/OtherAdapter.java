/*
 * Lists attendees who are not connections. The signed-in user's own row gets the YOU button state
 * and every other row gets NOT_CONNECTED, and a connect action goes to a one-method Listener. The
 * current user is loaded from the local database at construction. It is loaded again whenever
 * CurrentUserState notifies, and the whole list is then redrawn. unbind removes that observer as
 * well as the base class's login observer.
 */
package com.sydato.android.app.guide.module.attendees;

import android.content.Context;
import android.view.View;

import com.sydato.android.CurrentUser;
import com.sydato.android.CurrentUserDao;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.database.GuidebookDatabase;

public class OtherAdapter extends PublicUserAdapter<Attendee> {

    public interface Listener {

        void onConnect(Attendee attendee);

    }

    /**
     * Only CONNECT is forwarded; every other action is ignored.
     */
    public static class ActionListener implements PublicUserAdapter.Listener<Attendee> {

        private final Listener listener;

        public ActionListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public final void onAction(Action action, Attendee attendee) {
            switch (action) {
                case CONNECT:
                    listener.onConnect(attendee);
                    break;
            }
        }

    }

    /**
     * Ignores the data it is passed and queries the database again, so the cached user always
     * matches the stored row.
     */
    private class CurrentUserListener implements SmartObserver {

        @Override
        public void update(Object data) {
            currentUser = getCurrentUser();
            notifyDataSetChanged();
        }

    }

    private final CurrentUserDao currentUserDao;
    private final CurrentUserState state;
    private CurrentUser currentUser;
    private CurrentUserListener currentUserListener = new CurrentUserListener();

    public OtherAdapter(Context context) {
        super(context);
        currentUserDao = (new GuidebookDatabase(context)).newGearsSession().getCurrentUserDao();
        currentUser = getCurrentUser();
        state = CurrentUserState.getInstance(context);
        // Registered only after currentUser is loaded, so the first notification already has a
        // value to compare against. It stays registered until unbind.
        state.addObserver(currentUserListener);
    }

    @Override
    protected int getResource() {
        return R.layout.view_other_attendee;
    }

    @Override
    protected IPublicUserView makeTag(View view) {
        return new PublicUserView(view);
    }

    @Override
    protected ActionButtonState getActionButtonState(Attendee contact) {
        // When no user is stored, currentUser is null and every row shows NOT_CONNECTED.
        return currentUser != null && contact.getId().equals(currentUser.getId()) ? ActionButtonState.YOU : ActionButtonState.NOT_CONNECTED;
    }

    public void setListener(Listener listener) {
        setListener(new ActionListener(listener));
    }

    @Override
    public void unbind() {
        super.unbind();
        state.deleteObserver(currentUserListener);
    }

    /**
     * greenDAO's unique returns the single CurrentUser row, or null when the table is empty.
     */
    private CurrentUser getCurrentUser() {
        return currentUserDao.queryBuilder().unique();
    }

}
