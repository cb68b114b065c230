/*
 * Builds the guide's sponsor banner at construction time from the guidebook_sponsor table. Each
 * row whose image loads from the guide's bundle becomes a Sponsor ad, shown for as many seconds as
 * its weight. The banner is inflated and attached at the bottom of the window's content view only
 * when the first such row appears. Once built, it rotates the ads and passes a tap on an ad with a
 * non-empty url to the listener.
 */
package com.sydato.android.app.guide.container.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.guide.Guide;
import com.sydato.android.views.BannerView;

/**
 * The guide's sponsor banner, at the bottom of the window. It rotates the rows of the guide's
 * guidebook_sponsor table (image from the bundle, weight as seconds on screen) and reports a tap
 * with the sponsor's url. A guide without sponsors shows nothing.
 */
public class SponsorView implements BannerView.Listener {

    public interface Listener {
        void onSponsorClick(String url, Context context);
    }

    /**
     * Seconds an ad is shown when its weight is missing or not positive.
     */
    private static final int DEFAULT_DURATION = 5;

    private Listener listener;

    public SponsorView(Guide guide, View decorView, Context context) {
        SQLiteDatabase db = guide.getDatabase().getSession().getDatabase();
        Cursor c = db.query("guidebook_sponsor", new String[] {"image", "url", "weight"}, null, null, null, null, null);
        BannerView bannerView = null;
        try {
            while (c.moveToNext()) {
                Bitmap bitmap = guide.getBundle().getBitmap(c.getString(0));
                // A row whose image cannot be loaded is skipped, so a guide whose sponsor images
                // are all missing gets no banner.
                if (bitmap == null) {
                    continue;
                }
                // Inflated lazily on the first usable row, so a guide with no usable sponsors adds
                // no view to the window.
                if (bannerView == null) {
                    ViewGroup content = (ViewGroup) decorView.findViewById(android.R.id.content);
                    bannerView = (BannerView) LayoutInflater.from(decorView.getContext()).inflate(R.layout.view_sponsor, content, false);
                    // Bottom gravity inside the content frame pins the banner to the lower edge,
                    // overlapping whatever lies beneath it.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                    content.addView(bannerView, params);
                }
                // Example: a weight of 8 shows the ad for 8, while a weight of 0 or NULL falls
                // back to DEFAULT_DURATION, 5.
                int duration = c.isNull(2) || c.getInt(2) <= 0 ? DEFAULT_DURATION : c.getInt(2);
                bannerView.add(new Sponsor(duration, new BitmapDrawable(context.getResources(), bitmap), c.getString(1)));
            }
        } finally {
            // Closed even when loading a bitmap or building the banner throws.
            c.close();
        }
        if (bannerView != null) {
            // Reached with a banner only when at least one ad was added, so an empty banner never
            // rotates.
            bannerView.setListener(this);
            bannerView.startRotation();
        }
    }

    /**
     * Taps made before a listener is set are dropped.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClick(BannerView.Ad ad, Context context) {
        // The cast holds because this class adds only Sponsor ads to the banner.
        String url = ((Sponsor) ad).url;
        if (listener != null && !TextUtils.isEmpty(url)) {
            listener.onSponsorClick(url, context);
        }
    }

    private static class Sponsor extends BannerView.Ad {
        private final String url;

        private Sponsor(int duration, BitmapDrawable drawable, String url) {
            super(duration, drawable);
            this.url = url;
        }
    }
}
