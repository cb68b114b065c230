/*
 * Shows a popup list of attendee actions anchored to a view. A click on the anchor opens it.
 * Choosing a row closes the popup and passes the chosen action to the listener. The actions shown
 * come from setActions(), which fills the shared adapter.
 */
package com.sydato.android.app.guide.module.attendees;

import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.sydato.android.R;

import java.util.List;

public class ActionMenu extends IcsListPopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final ActionAdapter adapter;
    private Listener listener;

    public void setActions(List<Action> actions) {
        adapter.setActions(actions);
    }

    @Override
    public void onClick(View v) {
        show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is closed before the listener runs, so the listener may open other UI without
        // the popup staying on screen.
        dismiss();
        if (listener != null) listener.onActionClicked(adapter.getItem(position));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The anchor's click listener is replaced, so this menu owns taps on that view from then on.
     */
    public ActionMenu(View anchor) {
        super(anchor.getContext());

        adapter = new ActionAdapter(anchor.getContext());

        // A modal popup takes the touch input and is dismissed by a tap outside it.
        setModal(true);
        setAnchorView(anchor);
        anchor.setOnClickListener(this);
        setBackgroundDrawable(anchor.getResources().getDrawable(R.drawable.popup_background));
        setContentWidth(anchor.getResources().getDimensionPixelSize(R.dimen.action_menu_width));
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public static interface Listener {
        void onActionClicked(Action action);
    }
}
