/*
 * Maps each connection state of an attendee row to the image and background resources for its
 * action button and to the actions its menu offers. YOU has no actions and instead carries a text
 * resource. All other states use the varargs constructor and have a text of 0.
 */
package com.sydato.android.app.guide.module.attendees;

import com.sydato.android.R;

public enum ActionButtonState {
    ACTIVE(R.color.trans, R.color.trans, Action.CANCEL),
    OUTBOUND(R.drawable.ic_row_pending, R.color.trans, Action.CANCEL),
    INBOUND(R.drawable.ic_row_add, R.color.trans, Action.ACCEPT, Action.REJECT),
    NOT_CONNECTED(R.drawable.ic_row_add, R.color.trans, Action.CONNECT),
    /**
     * The int third argument selects the text constructor, so this state gets an empty action
     * array instead of actions.
     */
    YOU(0, 0, R.string.YOU);

    private final int imageResource;
    private final int backgroundResource;
    private final Action[] actions;
    private final int text;

    public int getImageResource() {
        return imageResource;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public Action[] getActions() {
        return actions;
    }

    public int getText() {
        return text;
    }

    /**
     * Varargs lets INBOUND offer two actions while the other states offer one.
     */
    private ActionButtonState(int imageResource, int backgroundResource, Action... actions) {
        this.imageResource = imageResource;
        this.backgroundResource = backgroundResource;
        this.actions = actions;
        this.text = 0;
    }

    private ActionButtonState(int imageResource, int backgroundResource, int text) {
        this.imageResource = imageResource;
        this.backgroundResource = backgroundResource;
        // An empty array rather than null, so callers can iterate without checking.
        this.actions = new Action[0];
        this.text = text;
    }
}
