/*
 * Point-of-interest version of DetailsController, tying a PoiModel and a PoiViewModel to a
 * PoiView. The view's add action is forwarded to a Listener that opens a dialog. getModel is
 * public and typed as PoiModel, so callers can reach PoiModel-only operations such as add.
 */
package com.sydato.android.app.guide.module.details.controller;

import android.view.View;

import com.sydato.android.app.guide.module.details.model.PoiModel;
import com.sydato.android.app.guide.module.details.view.DetailsView;
import com.sydato.android.app.guide.module.details.view.PoiView;
import com.sydato.android.app.guide.module.details.viewmodel.DetailsViewModel;
import com.sydato.android.app.guide.module.details.viewmodel.PoiViewModel;
import com.sydato.android.guide.GuidePoi;

public class PoiController extends DetailsController<GuidePoi> {

    private final PoiModel model;
    private final PoiViewModel viewModel;

    /**
     * Optional; it stays null until setListener is called.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdd(View parent) {
        // With no listener set, the add action does nothing.
        if (listener != null) {
            listener.onCreateDialog(parent);
        }
    }

    public interface Listener {
        void onCreateDialog(View parent);
    }

    public PoiController(final PoiModel model, final PoiViewModel viewModel) {
        this.model = model;
        this.viewModel = viewModel;
    }

    @Override
    public PoiModel getModel() {
        return model;
    }

    @Override
    protected DetailsViewModel<GuidePoi> getViewModel() {
        return viewModel;
    }

    @Override
    protected DetailsView createView(final View parent) {
        return new PoiView(parent);
    }

}
