/*
 * Drives the check-in toggle for one guide. It shows "checked in" or "check in" from cached
 * attendance, then follows attendance updates delivered as a JSONObject keyed by guide id. A click
 * asks the Listener to start a request; only if it agrees is the button disabled and a spinner
 * shown until the next update. A nested observer tracks sign-in, and attendance is fetched from
 * the server only for a signed-in user. deleteObservers detaches the button and its user observer
 * from the shared singletons.
 */
package com.sydato.android.app.guide.module.attendees.preview;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserAttendingEvents;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.guide.module.attendees.CheckInRequest;
import com.sydato.android.app.mvvm.SmartObserver;

import org.json.JSONObject;

public class CheckinButton implements SmartObserver<JSONObject> {

    private final Button checkinButton;
    private final ProgressBar buttonLoading;

    private Context context;
    private UserStateListener userListener;
    private boolean attending;
    private int guideId;
    private Listener listener;

    public interface Listener {
        boolean onCheckinButtonClicked(int guideId, boolean isAttending);
    }

    public CheckinButton(View view, int guideId) {
        this.context = view.getContext();
        this.guideId = guideId;
        this.checkinButton = (Button) view.findViewById(R.id.attendButton);
        this.buttonLoading = (ProgressBar) view.findViewById(R.id.buttonLoading);
        // The sign-in flag is seeded from whether CurrentUserState holds data right now. Creating
        // the listener also makes the button visible.
        this.userListener = new UserStateListener(checkinButton, CurrentUserState.getInstance(context).getData() != null);
        CurrentUserState.getInstance(context).addObserver(userListener);
        setOnClickListener();
        // The cached attendance is read before the first setText, so the initial label matches it
        // rather than the default false.
        attending = CurrentUserAttendingEvents.getInstance(context).getAttendance(guideId);
        setText();
    }

    @Override
    public void update(JSONObject data) {
        // Every update ends the loading state a click started, even when the data is null or has
        // no entry for this guide.
        checkinButton.setEnabled(true);
        buttonLoading.setVisibility(View.GONE);

        if(data != null) {
            // Keys are the guide id as a decimal string, so guideId 42 looks up "42".
            String guideIdString = String.valueOf(guideId);
            if(data.has(guideIdString)) {
                // optBoolean yields false for a value it can't read as a boolean, so such an entry
                // shows as not attending.
                attending = data.optBoolean(guideIdString);
                setText();
            } else {
                // With no entry for this guide, or no map at all, attendance is requested instead
                // of changing the label.
                startGetAttendanceRequest();
            }
        } else {
            startGetAttendanceRequest();
        }
    }

    private void startGetAttendanceRequest() {
        // Signed-out users trigger no request, so the label keeps its current state.
        if(userListener.isUserLoggedIn()) {
            Api api = ApiUtil.newApi(context.getApplicationContext());
            new CheckInRequest.GetAttendance(context, guideId).execute(api);
        }
    }

    /**
     * The selected state is set together with the text, so any selector styling stays in step with
     * the label.
     */
    public void setText() {
        if(attending) {
            checkinButton.setSelected(true);
            checkinButton.setText(context.getString(R.string.CHECKEDIN));
        } else {
            checkinButton.setSelected(false);
            checkinButton.setText(context.getString(R.string.CHECKIN));
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void setOnClickListener() {
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // The Listener receives the requested new state, the opposite of the current
                    // one; for example, attending false passes true.
                    boolean shouldAttend = !attending;
                    // A false return means no request was started (for example, the sign-in
                    // prompt), so the button stays enabled and unchanged.
                    if(listener.onCheckinButtonClicked(guideId, shouldAttend)) {
                        checkinButton.setEnabled(false);
                        buttonLoading.setVisibility(View.VISIBLE);
                        // attending still holds the old state here, so a checked-in user sees
                        // "checking out".
                        if(attending) {
                            checkinButton.setText(R.string.CHECKING_OUT);
                        } else {
                            checkinButton.setText(R.string.CHECKING_IN);
                        }
                    }
                }
            }
        });
    }

    /**
     * Undoes the attendance registration made by the owner and the user-state registration made in
     * the constructor.
     */
    public void deleteObservers() {
        CurrentUserAttendingEvents.getInstance(context).deleteObserver(this);
        CurrentUserState.getInstance(context).deleteObserver(userListener);
    }

    /**
     * Follows CurrentUserState, keeping the sign-in flag that startGetAttendanceRequest checks.
     */
    private class UserStateListener implements SmartObserver<CurrentUser> {
        private final Button checkinButton;
        private boolean isUserLoggedIn;
        public UserStateListener(Button checkinButton, boolean isUserLoggedIn) {
            this.checkinButton = checkinButton;
            this.isUserLoggedIn = isUserLoggedIn;
            setButtonVisibility();
        }

        public boolean isUserLoggedIn() {
            return isUserLoggedIn;
        }

        private void setButtonVisibility() {
            // The button is made visible whatever the sign-in state.
            checkinButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void update(CurrentUser data) {
            // A non-null user counts as signed in, and attendance is fetched at once because it
            // may not be known yet.
            if(data != null) {
                isUserLoggedIn = true;
                startGetAttendanceRequest();
            } else {
                isUserLoggedIn = false;
            }
            setButtonVisibility();
        }
    }
}
