/*
 * Lists the connection actions that can be taken on an attendee. Each one carries the string
 * resource used as its label.
 */
package com.sydato.android.app.guide.module.attendees;

import com.sydato.android.R;

public enum Action {
    ACCEPT(R.string.ACCEPT_CONNECTION),
    REJECT(R.string.REJECT_CONNECTION),
    CANCEL(R.string.CANCEL_CONNECTION),
    CONNECT(R.string.CONNECT);

    private final int nameResource;

    /**
     * Returns a string resource id, not display text, so it must be resolved through Resources.
     */
    public int getName() {
        return nameResource;
    }

    private Action(int nameResource) {
        this.nameResource = nameResource;
    }

    public static interface Listener {
        void onAction(Action action);
    }
}
