/*
 * Copies a model's Location, made of a name, pins and a flag, into the view model's interaction
 * bar. Unlike the rating and info syncs it is not a Task, so setLocation runs the model's database
 * lookup on the caller's thread.
 */
package com.sydato.android.app.guide.module.details.controller;

import com.sydato.android.app.guide.module.details.Details;
import com.sydato.android.app.guide.module.details.model.DetailsModel;
import com.sydato.android.app.guide.module.details.viewmodel.DetailsViewModel;
import com.sydato.android.app.guide.module.details.viewmodel.Location;

public class SyncLocation<T extends Details> {

    private final DetailsModel<T> model;
    private final DetailsViewModel<T> viewModel;

    public void setLocation() {
        final Location loc = model.getLocation();
        viewModel.interactionBarViewModel.setLocation(loc);
    }

    public SyncLocation(final DetailsModel<T> model, final DetailsViewModel<T> viewModel) {
        this.model = model;
        this.viewModel = viewModel;
    }
}
