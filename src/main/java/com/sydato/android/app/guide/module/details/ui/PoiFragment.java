/*
 * Shows one guide point of interest. The item is loaded by id from the session's DAO, and share
 * links use the type "poi". When the controller asks for the add action, the fragment opens a
 * to-do dialog with text prefilled from the item's name. Confirming the dialog adds the to-do
 * through a separate PoiModel and then has the controller resync its added state.
 */
package com.sydato.android.app.guide.module.details.ui;

import android.content.Context;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.controller.PoiController;
import com.sydato.android.app.guide.module.details.model.PoiModel;
import com.sydato.android.app.guide.module.details.view.CreateTodoDialog;
import com.sydato.android.app.guide.module.details.viewmodel.PoiViewModel;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuidePoi;

/**
 * GuidePoi details. Adding is done through a to-do dialog that is built each time it is shown.
 */
public class PoiFragment extends DetailsFragment<GuidePoi, PoiController> implements PoiController.Listener {

    /**
     * Built each time it is shown, so it is bound to the current activity; null until then.
     */
    private CreateTodoDialog dialog;

    @Override
    public void onCreateDialog(View view) {
        // A fresh dialog, built with the current activity as its context, replaces any earlier
        // reference.
        dialog = new TodoDialog(details, getGuide(), getActivity());
        dialog.show();
    }

    @Override
    protected GuidePoi getDetails(long id) {
        return session.getGuidePoiDao().load(id);
    }

    @Override
    protected String getType() {
        return "poi";
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is destroyed so it does not outlive the view; the reference is
        // cleared so a later pass does nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroyView();
    }

    @Override
    protected PoiController createController(GuidePoi details) {
        Context appContext = getActivity().getApplicationContext();
        PoiModel model = new PoiModel(details, getGuide(), appContext);
        PoiViewModel viewModel = new PoiViewModel(getGuide(), appContext);
        PoiController controller = new PoiController(model, viewModel);
        // The fragment receives the controller's request to open the dialog.
        controller.setListener(this);
        return controller;
    }

    private class TodoDialog extends CreateTodoDialog {

        private final PoiModel model;
        private final String poiName;

        private TodoDialog(GuidePoi poi, Guide guide, Context context) {
            super(context);
            // The dialog has its own model instance, built with the dialog's context, separate
            // from the controller's model.
            model = new PoiModel(poi, guide, context);
            // A null item gives an empty name, so the prefilled text still formats.
            poiName = poi == null ? "" : poi.getName();
        }

        @Override
        protected String getPrepopulateText() {
            return context.getString(R.string.TASK_VISIT, poiName);
        }

        @Override
        protected int getContentLayout() {
            return R.layout.view_poi_add;
        }

        @Override
        protected void onAdd(String text) {
            model.add(text);
            // Uses the outer fragment's controller so the action view reflects the new added
            // state.
            controller.syncIsAdded();
        }
    }

}
