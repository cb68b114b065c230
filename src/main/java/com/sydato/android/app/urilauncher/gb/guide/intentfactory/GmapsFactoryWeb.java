/*
 * Opens WebActivity on a map page for the guide, deriving the page URL from the product identifier
 * that the parent factory stored in the Intent.
 */
package com.sydato.android.app.urilauncher.gb.guide.intentfactory;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.Util;
import com.sydato.android.app.guide.module.web.WebActivity;
import com.sydato.android.app.urilauncher.gb.guide.GuideUri;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.guide.GuideVenue;

public class GmapsFactoryWeb extends ProductIdentifierIntentFactory {

    public GmapsFactoryWeb() {
        super(WebActivity.class);
    }

    @Override
    public Intent createBaseIntent(GuideUri gbUri, Context context) {
        Intent intent = super.createBaseIntent(gbUri, context);
        // Reads back the identifier put under getProductIdentifierKey() by the parent, so the
        // super call must come first.
        String productIdentifier = intent.getStringExtra(getProductIdentifierKey());
        String url = getUrl(productIdentifier);

        intent.putExtra("dataSource", url);
        return intent;
    }

    private static String getUrl(String productIdentifier) {
        Guide guide = GuideSet.get().get(productIdentifier);
        // An identifier that GuideSet does not resolve to a guide yields the plain maps URL
        // instead of a venue link.
        return guide == null
                ? "http://maps.google.com/"
                : getUrl(guide);
    }

    private static String getUrl(Guide guide) {
        GuideVenue venue = getVenue(guide);
        float lat = venue.getLatitude();
        float lng = venue.getLongitude();
        return Util.getGmapsUrl(guide.getName(), lat, lng);
    }

    private static GuideVenue getVenue(Guide guide) {
        // Uses only the first stored venue; an empty venue list makes get(0) throw.
        return guide.getDatabase().getSession().getGuideVenueDao().loadAll().get(0);
    }
}
