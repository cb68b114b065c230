/*
 * Task that fetches the current rating totals for a details item and stores them in the
 * interaction bar view model when the fetch succeeds. A RetrofitError in execute yields a null
 * result, which onPostExecute ignores without a message, unlike SetRating, which shows a toast.
 */
package com.sydato.android.app.guide.module.details.controller;

import com.sydato.android.app.guide.module.details.model.DetailsModel;
import com.sydato.android.app.guide.module.details.model.Ratings;
import com.sydato.android.app.guide.module.details.viewmodel.DetailsViewModel;
import com.sydato.android.task.Task;

import retrofit.RetrofitError;

public class SyncRating extends Task<Ratings> {

    private final DetailsModel model;
    private final DetailsViewModel viewModel;

    @Override
    protected Ratings execute() throws Cancelled {
        Ratings ratings = null;
        try {
            ratings = model.getRatings();
        } catch (RetrofitError e) {
        }
        return ratings;
    }

    @Override
    protected void onPostExecute() {
        if (getResult() != null) {
            viewModel.interactionBarViewModel.setRating(getResult());
        }
    }

    public SyncRating(final DetailsModel model, final DetailsViewModel viewModel) {
        this.model = model;
        this.viewModel = viewModel;
    }
}
