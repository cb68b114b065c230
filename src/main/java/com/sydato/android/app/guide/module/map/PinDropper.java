/*
 * Turns a POI, event or location id into map pins through PinFactory and drops them for one guide.
 * With exactly one pin it drops that pin directly. With several it starts MultiplePinActivity so
 * the user can choose. With none it does nothing.
 */
package com.sydato.android.app.guide.module.map;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.guide.module.map.pin.MultiplePinActivity;
import com.sydato.android.app.guide.module.map.pin.Pin;
import com.sydato.android.app.guide.module.map.pin.PinFactory;
import com.sydato.android.database.GuideDatabase;
import com.sydato.android.guide.Guide;

import java.util.ArrayList;
import java.util.List;

public class PinDropper {

    private final PinFactory pinFactory;
    private final Guide guide;
    private GuideDatabase db = null;

    public PinDropper(Guide guide) {
        this.guide = guide;
        // The factory is built on this guide's database session, so the guide's database must be
        // available when a PinDropper is constructed.
        db = guide.getDatabase();
        pinFactory = new PinFactory(db.getSession());
    }

    public void pinPoi(int id, Context context) {
        dropPins(pinFactory.fromPoi(id), context);
    }

    public void pinEvent(int id, Context context) {
        dropPins(pinFactory.fromEvent(id), context);
    }

    public void pinLocation(int id, Context context) {
        dropPins(pinFactory.fromLocation(id), context);
    }

    /**
     * Example: a POI yielding two pins copies them into an ArrayList for
     * MultiplePinActivity.Params and passes them with the guide id as intent extras.
     */
    public void dropPins(List<Pin> pins, Context context) {
        if (pins.size() == 1) {
            pins.get(0).drop(guide, context);
        } else if (pins.size() > 1) {
            Intent intent = new Intent(context, MultiplePinActivity.class);
            ArrayList<Pin> parcelPins = new ArrayList<>(pins);
            new MultiplePinActivity.Params(parcelPins, guide.getGuideId()).setAsExtras(intent);
            context.startActivity(intent);
        }
    }
}
