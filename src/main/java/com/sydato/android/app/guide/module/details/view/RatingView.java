/*
 * Shows a read-only row of five small stars that displays an average rating in half-star steps. It
 * owns a RateView popup anchored on the same container, which receives the ratings text and the
 * listener for submitted ratings.
 */
package com.sydato.android.app.guide.module.details.view;

import android.view.View;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.model.Ratings;

import java.util.ArrayList;
import java.util.List;

public class RatingView {

    private static final int EMPTY = R.drawable.star_small_empty;
    private static final int HALF = R.drawable.star_small_half;
    private static final int FULL = R.drawable.star_small_filled;

    private final View container;
    private final List<Star> stars = new ArrayList<>();
    private final RateView rateView;

    public RatingView(View container) {
        this.container = container;
        this.rateView = new RateView(container);

        addStar(R.id.curRate1, 0);
        addStar(R.id.curRate2, 1);
        addStar(R.id.curRate3, 2);
        addStar(R.id.curRate4, 3);
        addStar(R.id.curRate5, 4);
    }

    public void setListener(RateView.Listener listener) {
        rateView.setListener(listener);
    }

    public void setEnabled(boolean isEnabled) {
        container.setEnabled(isEnabled);
    }

    public void setVisibility(boolean visibility) {
        if (visibility) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Null ratings change nothing; the stars and the popup keep their previous state.
     */
    public void setRating(Ratings rating) {
        if(rating != null) {
            for (Star star : stars) {
                star.setRating(rating.getAverageRating());
            }

            rateView.setRatings(rating);
        }
    }

    private void addStar(int id, int floor) {
        View child = container.findViewById(id);
        stars.add(new Star(child, floor));
    }

    private static class Star {

        private final ImageView imageView;
        private final float floor;
        private final float half;

        /**
         * Each star compares the rating with its floor (its index) and with floor + 0.5. For an
         * average of 3.2, the star at index 3 has floor 3 and half 3.5, so it is half-filled; for
         * 3.7 it is full. The star at index 4 stays empty in both cases. A NaN average fails every
         * comparison, so all stars show empty.
         */
        private void setRating(float rating) {
            if (rating > half) {
                imageView.setImageResource(FULL);
            } else if (rating > floor) {
                imageView.setImageResource(HALF);
            } else {
                imageView.setImageResource(EMPTY);
            }
        }

        private Star(View container, int floor) {
            imageView = (ImageView) container;
            this.floor = floor;
            half = this.floor + 0.5f;
        }
    }
}
