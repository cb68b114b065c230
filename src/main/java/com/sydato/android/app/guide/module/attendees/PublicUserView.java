/*
 * Default row holder: it finds the name, avatar, action image and optional action-text views in a
 * row layout and drives the action button from an ActionButtonState. Tapping the action image
 * opens an ActionMenu holding the state's actions. The chosen action comes back through
 * onActionClicked and goes to the Action.Listener set most recently. ConnectedUserAdapter.ItemView
 * extends it with extra views.
 */
package com.sydato.android.app.guide.module.attendees;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.account.Util;

import java.util.Arrays;

public class PublicUserView implements IPublicUserView, ActionMenu.Listener {

    private final View view;
    private final TextView nameView;
    private final ImageView avatarView;
    private final TextView actionTextView;
    private final ImageView actionView;
    private final ActionMenu actionMenu;
    private Action.Listener listener;

    public PublicUserView(View view) {
        this.view = view;
        nameView = (TextView) view.findViewById(R.id.name);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        actionView = (ImageView) view.findViewById(R.id.action);
        // Some layouts have no action-text view, so every use of actionTextView checks for null.
        actionTextView = (TextView) view.findViewById(R.id.actionText);
        actionMenu = new ActionMenu(actionView);
        actionMenu.setListener(this);
    }

    public void setAvatar(String avatarUrl, String gender) {
        Util.setAvatarThumbnail(view.getContext(), avatarView, avatarUrl, gender);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * Visibility is set first because a recycled row may have been hidden by hideActionButton. The
     * explicit setImageResource call runs after setActionImageResource, so the image left showing
     * is the state's image resource.
     */
    public void showActionButton(ActionButtonState state) {
        actionView.setVisibility(View.VISIBLE);
        setActionButtonBackground(state);
        setActionImageResource(state);
        setActionText(state);
        actionView.setImageResource(state.getImageResource());
        actionMenu.setActions(Arrays.asList(state.getActions()));
    }

    public void setActionListener(Action.Listener listener) {
        this.listener = listener;
    }

    /**
     * Called by ActionMenu when an action is picked. Picks made before a listener is set are
     * dropped.
     */
    public void onActionClicked(Action action){
        if (listener != null){
            listener.onAction(action);
        }
    }

    public void hideActionButton() {
        actionView.setVisibility(View.GONE);
        if (actionTextView != null) {
            actionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A resource of 0 means none. The background is then cleared so a recycled row does not keep
     * the previous row's background.
     */
    private void setActionButtonBackground(ActionButtonState state) {
        int resource = state.getBackgroundResource();
        if (resource == 0) {
            actionView.setBackgroundDrawable(null);
        } else {
            actionView.setBackgroundResource(resource);
        }
    }

    private void setActionImageResource(ActionButtonState state) {
        int resource = state.getBackgroundResource();
        if (resource == 0) {
            actionView.setImageDrawable(null);
        } else {
            actionView.setImageResource(resource);
        }
    }

    /**
     * Text resource 0 hides the label; any other value shows it with that text.
     */
    private void setActionText(ActionButtonState state) {
        if (actionTextView != null) {
            int resource = state.getText();
            if (resource == 0) {
                actionTextView.setVisibility(View.GONE);
            } else {
                actionTextView.setVisibility(View.VISIBLE);
                actionTextView.setText(resource);
            }
        }
    }

}
