/*
 * Task that submits a user's rating through the model and then shows the returned totals. execute
 * calls DetailsModel.setRating, and a RetrofitError is caught and leaves the result null.
 * onPostExecute then either shows a no-connection toast using the model's context or stores the
 * new Ratings in the interaction bar view model.
 */
package com.sydato.android.app.guide.module.details.controller;

import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.model.DetailsModel;
import com.sydato.android.app.guide.module.details.model.Ratings;
import com.sydato.android.app.guide.module.details.viewmodel.DetailsViewModel;
import com.sydato.android.task.Task;

import retrofit.RetrofitError;

public class SetRating extends Task<Ratings> {

    private final DetailsModel model;
    private final DetailsViewModel viewModel;
    private final int rating;

    @Override
    protected Ratings execute() throws Cancelled {
        Ratings ratings = null;
        try {
            ratings = model.setRating(rating);
        } catch (RetrofitError e) {
        }
        return ratings;
    }

    @Override
    protected void onPostExecute() {
        // A null result here means the rate request threw a RetrofitError.
        if (getResult() == null) {
            Toast.makeText(model.getContext(), R.string.NO_DATA_CONNECTION, Toast.LENGTH_LONG).show();
        } else {
            viewModel.interactionBarViewModel.setRating(getResult());
        }
    }

    public SetRating(final int rating, final DetailsModel model, final DetailsViewModel viewModel) {
        this.rating = rating;
        this.model = model;
        this.viewModel = viewModel;
    }

}
