/*
 * Base ListView adapter for user lists. It receives its rows through update as a SmartObserver,
 * inflates each row from the subclass's layout, and binds the avatar, name and action button.
 * Subclasses supply getResource, makeTag and getActionButtonState. makeTag's holder is stored as
 * the row's tag and reused on every later getView for that recycled row. Each bind attaches a
 * fresh per-user action listener, and a CONNECT tap with no signed-in user opens a sign-in prompt
 * instead of reaching the external Listener. The adapter observes CurrentUserState from
 * construction until unbind and redraws when it changes.
 */
package com.sydato.android.app.guide.module.attendees;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.PublicUser;
import com.sydato.android.app.account.signin.SignInActivity;
import com.sydato.android.app.mvvm.SmartObserver;

import java.util.Collections;
import java.util.List;

public abstract class PublicUserAdapter<T extends PublicUser> extends BaseAdapter implements SmartObserver<List<T>> {

    public interface Listener<T extends PublicUser> {

        void onAction(Action action, T attendee);

    }

    /**
     * One instance per bound row, so an action always reports the user that row was last bound to.
     */
    private class ActionListener implements Action.Listener {

        private final T user;

        private ActionListener(T user) {
            this.user = user;
        }

        @Override
        public void onAction(Action action) {
            // A null value in the user state blocks only CONNECT. Other actions still reach the
            // listener, and if no listener is set the tap is dropped.
            if (userState.getData() == null && action == Action.CONNECT) {
                dialog = showDialog();
            } else if (PublicUserAdapter.this.listener != null) {
                PublicUserAdapter.this.listener.onAction(action, user);
            }
        }

        private Dialog showDialog() {
            return new AlertDialog.Builder(context)
                    .setMessage(R.string.CONNECT_REQUIRES_SIGN_IN)
                    .setPositiveButton(R.string.SIGN_IN, new SignInListener())
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        }

        private class SignInListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SignInActivity.start(context);
            }

        }

    }

    private class LoginObserver implements SmartObserver<CurrentUser> {

        @Override
        public void update(CurrentUser data) {
            notifyDataSetChanged();
        }

    }

    /**
     * Holds only the most recent sign-in prompt, so unbind can dismiss it if it is still showing.
     */
    private Dialog dialog;
    private final CurrentUserState userState;
    private final PublicUserAdapter<T>.LoginObserver loginObserver;
    /**
     * Starts empty, so getCount is 0 until the first update.
     */
    private List<T> items = Collections.emptyList();
    private final LayoutInflater inflater;
    private Listener<T> listener;
    protected final Context context;

    public PublicUserAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        userState = CurrentUserState.getInstance(context);
        // Registered in the constructor, so the state keeps a reference to this adapter until
        // unbind removes it.
        loginObserver = makeLoginObserver(userState);
    }

    public void unbind() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        userState.deleteObserver(loginObserver);
    }

    @Override
    public void update(List<T> attendees) {
        // A null list is treated as empty. The list is stored as given, not copied.
        items = attendees == null ? Collections.<T>emptyList() : attendees;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row already carries the holder set in createView, so only new rows are
        // inflated.
        if (view == null) {
            view = createView(parent);
        }
        IPublicUserView inflatedView = (IPublicUserView) view.getTag();
        bindUser(items.get(position), inflatedView);
        return view;
    }

    protected abstract int getResource();

    protected abstract IPublicUserView makeTag(View view);

    protected abstract ActionButtonState getActionButtonState(T contact);

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    /**
     * Subclasses that override this call super first and then adjust the row, because this step
     * always shows the action button.
     */
    protected void bindUser(T user, IPublicUserView view) {
        view.setAvatar(user.getAvatarUrl(), user.getGender());
        view.setName(user.getName());
        view.showActionButton(getActionButtonState(user));
        view.setActionListener(new ActionListener(user));
    }

    private View createView(ViewGroup parent) {
        // attachToRoot is false because the ListView adds the returned row itself.
        View view = inflater.inflate(getResource(), parent, false);
        IPublicUserView inflatedView = makeTag(view);
        view.setTag(inflatedView);
        return view;
    }

    private PublicUserAdapter<T>.LoginObserver makeLoginObserver(CurrentUserState userState) {
        PublicUserAdapter<T>.LoginObserver loginObserver = new LoginObserver();
        userState.addObserver(loginObserver);
        return loginObserver;
    }

}
