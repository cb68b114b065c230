/*
 * A popup with five clickable stars that lets the user give a rating from 1 to 5 and shows the
 * current average and count. Each star stores its index from 0 to 4, and its click listener
 * carries that index plus one. A click fills every star whose index is below the chosen value and
 * passes that value to the Listener.
 */
package com.sydato.android.app.guide.module.details.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.model.Ratings;
import com.sydato.android.util.PopupView;

import java.util.ArrayList;
import java.util.List;

public class RateView extends PopupView {

    private static final int EMPTY = R.drawable.star_large_empty;
    private static final int FILLED = R.drawable.star_large_filled;

    private final List<Star> stars = new ArrayList<>();
    private final TextView text;
    private RateView.Listener listener;

    public RateView(View anchor) {
        super(anchor);
        // The text and the stars are looked up in the container inherited from PopupView.
        text = container.findViewById(R.id.currentRating);

        // Indices must run from 0 to 4 in order, since addStar adds one to get the rating that is
        // reported.
        addStar(R.id.star1, 0);
        addStar(R.id.star2, 1);
        addStar(R.id.star3, 2);
        addStar(R.id.star4, 3);
        addStar(R.id.star5, 4);
    }

    /**
     * numRatings selects the plural form, and the format arguments are the average and the count.
     * A NaN average is shown as 0.
     */
    public void setRatings(Ratings ratings) {
        if (Float.isNaN(ratings.getAverageRating())) {
            text.setText(text.getContext().getResources().getQuantityString(
                            R.plurals.EVENT_CURRENT_RATING,
                            ratings.numRatings,
                            0f,
                            ratings.numRatings
                    ));
        } else {
            text.setText(text.getContext().getResources().getQuantityString(
                        R.plurals.EVENT_CURRENT_RATING,
                        ratings.numRatings,
                        ratings.getAverageRating(),
                        ratings.numRatings
                    ));
        }
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    @Override
    protected int getPopupResource() {
        return R.layout.view_details_myrating;
    }

    private void addStar(int id, int rating) {
        Star star = new Star(container.findViewById(id), rating);
        // Example: tapping star3 (index 2) reports rating 3.
        star.imageView.setOnClickListener(new StarListener(rating + 1));
        stars.add(star);
    }

    private static class Star {

        private final ImageView imageView;
        private final int rating;

        private void setRating(int rating) {
            // Example for rating 3: indices 0, 1 and 2 are below 3 and fill, while indices 3 and 4
            // stay empty.
            if (rating > this.rating) {
                imageView.setImageResource(FILLED);
            } else {
                imageView.setImageResource(EMPTY);
            }
        }

        private Star(View container, int rating) {
            imageView = (ImageView) container;
            this.rating = rating;
        }
    }

    private class StarListener implements View.OnClickListener {

        private final int rating;

        private StarListener(int rating) {
            this.rating = rating;
        }

        @Override
        public void onClick(View v) {
            for (Star star : stars) {
                star.setRating(rating);
            }
            // The stars update even without a listener; only the callback is skipped.
            if (listener != null) {
                listener.onRate(rating, v.getContext());
            }
        }
    }

    public interface Listener {
        void onRate(int rating, Context context);
    }
}
