/*
 * Event version of DetailsController, tying an EventModel and an EventViewModel to an EventView.
 * It adds syncInfo, which queues a SyncInfo task for the event's times, tracks and all-day flag.
 * It also forwards the view's add action to a Listener that builds a context menu for the tapped
 * view.
 */
package com.sydato.android.app.guide.module.details.controller;

import android.view.View;

import com.sydato.android.app.guide.module.details.model.DetailsModel;
import com.sydato.android.app.guide.module.details.model.EventModel;
import com.sydato.android.app.guide.module.details.view.EventView;
import com.sydato.android.app.guide.module.details.viewmodel.EventViewModel;
import com.sydato.android.guide.GuideEvent;

public class EventController extends DetailsController<GuideEvent> {

    public interface Listener {
        void onCreateContextMenu(View source);
    }

    private final EventViewModel viewModel;
    private final EventModel model;

    private Listener listener;

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdd(final View source) {
        // setListener must be called before the view can fire its add action, since the listener
        // is called directly here.
        listener.onCreateContextMenu(source);
    }

    public void syncInfo() {
        new SyncInfo(model, viewModel).queue();
    }

    public EventController(final EventModel model, final EventViewModel viewModel) {
        this.model = model;
        this.viewModel = viewModel;
    }

    @Override
    protected DetailsModel getModel() {
        return model;
    }

    @Override
    protected EventViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected EventView createView(final View parent) {
        return new EventView(parent);
    }
}
