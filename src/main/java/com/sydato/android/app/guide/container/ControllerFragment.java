package com.sydato.android.app.guide.container;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.SmartDrawerLayout;

import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.app.guide.GuideActivity;
import com.sydato.android.app.guide.GuideFragment;
import com.sydato.android.app.guide.container.model.MenuModel;
import com.sydato.android.app.guide.container.view.MenuView;
import com.sydato.android.app.guide.container.viewmodel.MenuState;
import com.sydato.android.app.guide.container.viewmodel.MenuViewModel;
import com.sydato.android.app.guide.module.message.MessagesUpdated;
import com.sydato.android.guide.Guide;

import de.greenrobot.event.EventBus;

/**
 * Owns the drawer menu's logic as a chain built once on first attach: MenuModel feeds MenuState,
 * which feeds MenuViewModel. The hosting activity supplies the drawer layout through bindView and
 * clears it with unbindView, while the chain itself lives as long as the fragment instance. While
 * attached, the fragment is registered on the default EventBus, and each MessagesUpdated event
 * restores the state and resyncs the menu items on the main thread. Configuration changes and
 * option selections are offered to the view model first.
 */
public class ControllerFragment extends GuideFragment {
    public MenuModel model;
    public MenuState state;
    public MenuViewModel viewModel;
    public MenuView view;
    /**
     * Keeps a second onAttach on the same instance from rebuilding the model chain.
     */
    private boolean initialized = false;

    public void bindView(SmartDrawerLayout view, GuideActivity activity) {
        this.view = new MenuView(view, activity);
        // viewModel exists only after onAttach, so this must not be called before the fragment is
        // attached.
        viewModel.bind(this.view);
    }

    public void unbindView() {
        // Clearing the field lets callers such as the activity's result handler see that no drawer
        // is bound.
        view = null;
        viewModel.unbind();
    }

    /**
     * Invoked by EventBus through its method name rather than from code, so it has no direct
     * callers.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MessagesUpdated e) {
        state.restore();
        viewModel.syncMenuItems();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ensureInitialized();
        // Registration follows initialization, so no event can reach onEventMainThread before
        // state and viewModel exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public Guide getGuide() {
        return super.getGuide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        viewModel.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass sees the item only when the view model returns false.
        return viewModel.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    private void ensureInitialized() {
        if (!initialized) {
            initialize();
        }
    }

    private void initialize() {
        initialized = true;
        // userId -1L is stored in the model and used as the user key when menu state is read and
        // persisted.
        model = new MenuModel(getGuide(), getActivity().getApplicationContext(), -1L);
        state = new MenuState(model);
        viewModel = new MenuViewModel(state);
        viewModel.initialize();
    }
}
