/*
 * Shared controller for a details screen that pulls data from a DetailsModel and pushes it into a
 * DetailsViewModel, which the bound DetailsView observes. Subclasses supply the model, the view
 * model and the concrete view. Each sync method copies one aspect: details, location, rating or
 * added state. Rating work is queued as tasks, while the others run inline. bind must come before
 * unbind, because unbind uses the view that bind stored and then clears it. The view reports user
 * actions back through the Listener methods implemented here.
 */
package com.sydato.android.app.guide.module.details.controller;

import android.content.Context;
import android.view.View;

import com.sydato.android.app.guide.module.details.Details;
import com.sydato.android.app.guide.module.details.model.DetailsModel;
import com.sydato.android.app.guide.module.details.view.DetailsView;
import com.sydato.android.app.guide.module.details.viewmodel.DetailsViewModel;
import com.sydato.android.app.guide.module.map.PinDropper;

public abstract class DetailsController<T extends Details> implements DetailsView.Listener {

    /**
     * Holds a value only between bind and unbind, so unbind requires a prior bind.
     */
    private DetailsView view;

    protected abstract DetailsModel<T> getModel();

    protected abstract DetailsViewModel<T> getViewModel();

    protected abstract DetailsView createView(final View parent);

    public void syncDetails() {
        getViewModel().setDetails(getModel().getDetails());
    }

    public void syncLocation() {
        SyncLocation<T> syncLocation = new SyncLocation<>(getModel(), getViewModel());
        syncLocation.setLocation();
    }

    public void syncRating() {
        new SyncRating(getModel(), getViewModel()).queue();
    }

    public void syncIsAdded() {
        getViewModel().actionViewViewModel.setAdded(getModel().isAdded());
    }

    public void setRating(int rating) {
        new SetRating(rating, getModel(), getViewModel()).queue();
    }

    @Override
    public void onLocationClick(final Context context) {
        // Drops the pins already stored in the view model by the last syncLocation, not a fresh
        // database lookup.
        final PinDropper pinDropper = new PinDropper(getModel().getGuide());
        pinDropper.dropPins(getViewModel().interactionBarViewModel.location.getPins(), context);
    }

    @Override
    public void onRemove(final Context context) {
        getModel().remove();
        // Re-reads the added flag right after removal so the action view shows the new state.
        syncIsAdded();
    }

    @Override
    public void onRate(int rating, final Context context) {
        setRating(rating);
    }

    public void bind(final View parent) {
        view = createView(parent);
        view.setListener(this);
        getViewModel().actionViewViewModel.addObserver(view.actionView);
        getViewModel().setObserver(view.adapter);
    }

    public void unbind() {
        getViewModel().deleteObserver(view.adapter);
        getViewModel().actionViewViewModel.deleteObserver(view.actionView);
        view.setListener(null);
        view.release();
        view = null;
    }
}
