/*
 * Interaction bar row holding a location and ratings, each replaced through a setter that notifies
 * observers. A flag taken from the details, or from the guide summary when there are no details,
 * says whether ratings are allowed. That flag and the location together pick the row's view type.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import com.sydato.android.app.guide.module.details.Details;
import com.sydato.android.app.guide.module.details.model.Ratings;
import com.sydato.android.guide.Guide;

public class InteractionBarViewModel extends DetailsItemViewModel {
    private final DetailsHeaderViewModel headerViewModel;
    private final Guide guide;

    public Location location;
    public Ratings ratings;
    private boolean isLocationAndRatingsUsed;

    public boolean getIsLocationAndRatingsUsed() {
        return isLocationAndRatingsUsed;
    }

    public InteractionBarViewModel(DetailsHeaderViewModel headerViewModel, Guide guide) {
        this.headerViewModel = headerViewModel;
        this.guide = guide;
        // Ratings count as allowed until details are applied.
        isLocationAndRatingsUsed = true;
    }

    public void setLocation(Location location) {
        this.location = location;
        notifyObservers();
    }

    public void setRating(Ratings ratings) {
        this.ratings = ratings;
        notifyObservers();
    }

    public void setIsLocationAndRatingsUsed(Details details) {
        isLocationAndRatingsUsed = details == null ? guide.getSummary().allowRating : details.getAllowRating();
    }

    @Override
    public DetailsHeaderViewModel getHeader() {
        return headerViewModel;
    }

    @Override
    public int getItemViewType() {
        // Returns the not-used type only when ratings are disallowed and the location is flagged
        // as none. In that case location must already be set.
        return isLocationAndRatingsUsed ? TYPE_INTERACTION_BAR : location.getIsNoLocation() ? TYPE_NOT_USED : TYPE_INTERACTION_BAR;
    }
}
