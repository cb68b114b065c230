/*
 * Base model behind a details screen, holding the displayed item, its guide and a context.
 * Subclasses choose the id and type string sent with rating calls, and how the item's Location is
 * built. getLocation opens the guide's database session, makes a PinFactory on it, and passes both
 * to that hook. Rating reads and writes go to the RateApi created in the constructor, keyed by the
 * guide's product identifier.
 */
package com.sydato.android.app.guide.module.details.model;

import android.content.Context;

import com.sydato.android.app.guide.module.details.Details;
import com.sydato.android.app.guide.module.details.viewmodel.Location;
import com.sydato.android.app.guide.module.map.pin.PinFactory;
import com.sydato.android.database.GuideDatabase;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;

public abstract class DetailsModel<T extends Details> {

    protected abstract long getId();

    protected abstract String getType();

    protected abstract Location getLocation(DaoSession daoSession, PinFactory pinFactory);

    public abstract boolean isAdded();

    public abstract void remove();

    protected final T details;
    protected final Guide guide;
    protected final Context context;

    /**
     * Created from the shared adapter, so every model uses the same RestAdapter.
     */
    private final RateApi rateApi;

    public Ratings setRating(int rating) {
        // Returns the totals the server sends back after recording the rating; a RetrofitError
        // propagates to the caller, which SetRating catches.
        return rateApi.rate(rating, getId(), getType(), guide.getProductIdentifier());
    }

    public Ratings getRatings() {
        return rateApi.getRatings(getId(), getType(), guide.getProductIdentifier());
    }

    public Guide getGuide() {
        return guide;
    }

    public Context getContext() {
        return context;
    }

    public T getDetails() {
        return details;
    }

    public Location getLocation() {
        final GuideDatabase db = guide.getDatabase();
        final DaoSession session = db.getSession();
        final PinFactory factory = new PinFactory(session);
        return getLocation(session, factory);
    }

    protected DetailsModel(final T details, final Guide guide, final Context context) {
        this.details = details;
        this.guide = guide;
        this.context = context;
        this.rateApi = ApiAdapterProvider.get(context).create(RateApi.class);
    }
}
