/*
 * Drives the guide menu drawer. MenuView reports clicks to this listener, and each click updates
 * MenuState, persists it and pushes the rebuilt rows back to the view. initialize restores the
 * state once, bind attaches a view and fills it, and unbind detaches it. Every view call checks
 * for a bound view, so state changes still work while none is attached. Account, connections,
 * cards and sponsor clicks only start other screens and leave the menu state untouched.
 */
package com.sydato.android.app.guide.container.viewmodel;

import android.content.Context;
import android.content.res.Configuration;

import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.cards.ManageCardsActivity;
import com.sydato.android.app.account.settings.SettingsActivity;
import com.sydato.android.app.account.signin.SignInActivity;
import com.sydato.android.app.connection.ConnectionsActivity;
import com.sydato.android.app.guide.container.view.MenuView;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

/**
 * Connects the menu state to the drawer. Clicks change the state, which is persisted and shown
 * again; choosing an entry shows its module, or opens its own screen, and closes the drawer.
 */
public class MenuViewModel implements MenuView.Listener {

    private final MenuState state;
    /**
     * Null before bind and after unbind; every use checks for null first.
     */
    private MenuView view;

    public MenuViewModel(MenuState state) {
        this.state = state;
    }

    public void initialize() {
        state.restore();
    }

    public void bind(MenuView view) {
        this.view = view;
        view.setListener(this);
        syncMenuItems();
        // getSelectedItem is null when nothing or a folder is selected, so in that case the view
        // gets no current entry.
        view.setCurrentMenuItem(state.getSelectedItem());
    }

    public void unbind() {
        if (view != null) {
            view.removeSessionListener();
        }
        view = null;
    }

    /**
     * Rebuilds the whole row list from state. getMenuItems may also reset the open folder to the
     * top level when that folder no longer exists.
     */
    public void syncMenuItems() {
        if (view != null) {
            view.setItems(state.getMenuItems());
            view.notifyDatasetChanged();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (view != null) {
            view.onConfigurationChanged(newConfig);
        }
    }

    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        return view != null && view.onOptionsItemSelected(item);
    }

    @Override
    public void onFolderClick(FolderItem item, Context context) {
        state.openFolder(item.getId());
        // Persisting after each change lets restore reopen the drawer on this folder.
        state.persist();
        syncMenuItems();
    }

    @Override
    public void onNonFolderClick(NonFolderItem item, Context context) {
        // An entry that can't be shown in place opens as its own screen; the selection stays.
        if (!FragmentResolver.canResolve(item.getGbUri(), context)) {
            try {
                UriLauncher.launch(item.getGbUri(), context);
            } catch (RuntimeException e) {
                // A link that nothing opens leaves the screen as it is.
            }
            if (view != null) {
                view.closeDrawer();
            }
            return;
        }
        // select must come before syncMenuItems so the rebuilt rows carry the new selected flags,
        // and before getSelectedItem so the view shows the new entry.
        state.select(item.getId());
        state.persist();
        syncMenuItems();
        if (view != null) {
            view.setCurrentMenuItem(state.getSelectedItem());
            view.closeDrawer();
        }
    }

    @Override
    public void onParentClick() {
        // The result is ignored: at the top level nothing changes, but the state is still
        // persisted and the rows redrawn.
        state.openParent();
        state.persist();
        syncMenuItems();
    }

    @Override
    public void onAccountClick(Context context) {
        // No current user data means no one is signed in, so sign-in opens; otherwise settings
        // opens.
        if (CurrentUserState.getInstance(context).getData() == null) {
            SignInActivity.start(context);
        } else {
            SettingsActivity.start(context);
        }
    }

    @Override
    public void onConnectionsClick(Context context) {
        ConnectionsActivity.start(context);
    }

    @Override
    public void onCardsClick(Context context) {
        ManageCardsActivity.start(context);
    }

    /**
     * Back inside a folder goes up one level; at the top level the drawer handles it.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = state.openParent();
        if (handled) {
            state.persist();
            syncMenuItems();
        }
        return handled;
    }

    @Override
    public void onSponsorClick(String url, Context context) {
        // Opens the sponsor URL directly; neither the menu state nor the drawer is touched.
        UriLauncher.launch(url, context);
    }

    /**
     * A closed drawer opens again on the folder that holds the selected entry.
     */
    @Override
    public void onDrawerClosed() {
        // Leaves the folder as it is when nothing is selected, but still persists the state and
        // rebuilds the rows.
        state.openSelectedFolder();
        state.persist();
        syncMenuItems();
    }
}
