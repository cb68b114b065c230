/*
 * Shows a location label and a small star rating for an item, and forwards location taps and
 * rating choices to one Listener. update disables the label unless the location is mappable and
 * enables the rating only when ratings exist. It also shows or hides the rating from the model's
 * flag.
 */
package com.sydato.android.app.guide.module.details.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.viewmodel.InteractionBarViewModel;
import com.sydato.android.app.mvvm.SmartObserver;

public class InteractionBarView implements SmartObserver<InteractionBarViewModel> {

    private final TextView map;
    private final RatingView rate;
    private Listener listener;

    public InteractionBarView(View container) {
        map = container.findViewById(R.id.map);
        rate = new RatingView(container.findViewById(R.id.rate));

        // locationListener is a field initializer, so it is already assigned when the constructor
        // body runs.
        map.setOnClickListener(locationListener);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // The same listener also receives rating choices, since Listener extends
        // RateView.Listener.
        rate.setListener(listener);
    }

    @Override
    public void update(InteractionBarViewModel data) {
        map.setText(data.location == null ? null : data.location.getName());
        map.setEnabled(data.location == null ? false : data.location.isMappable());

        // RatingView.setRating ignores null. With no ratings, the stars keep what they showed
        // before and only the enabled state changes.
        rate.setRating(data.ratings);
        rate.setEnabled(data.ratings != null);
        rate.setVisibility(data.getIsLocationAndRatingsUsed());
    }

    private final View.OnClickListener locationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that arrive before setListener is called are ignored.
            if(listener != null) {
                listener.onLocationClick(v.getContext());
            }
        }
    };

    public interface Listener extends RateView.Listener {
        void onLocationClick(Context context);
    }
}
