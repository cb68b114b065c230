/*
 * Shows a rotating set of image ads in an ImageSwitcher that fades between them. The inner Ads
 * list holds the ads. startRotation shows the current ad and posts a single Next runnable. Next
 * advances the list, reposts itself after the next ad's display time and swaps the image, for as
 * long as the rotating flag stays set. While not rotating, each add re-picks the starting ad at
 * random, weighted by display time. A click goes first to the Listener with the ad on screen, then
 * to any click listener set from outside.
 */
package com.sydato.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BannerView extends ImageSwitcher {

    public static class Ad {

        /**
         * Display time in milliseconds. It is both the postDelayed delay and the ad's weight when
         * the starting ad is picked.
         */
        protected final int duration;
        protected final Drawable drawable;

        /**
         * An ad with an image that should be displayed.
         *
         * @param duration How long the image should be displayed, in seconds
         * @param drawable Image to be displayed
         */
        protected Ad(int duration, Drawable drawable) {
            // Seconds are converted here, so an ad built with 5 holds 5000.
            this.duration = duration * 1000;
            this.drawable = drawable;
        }

    }

    public interface Listener {

        void onAdClick(Ad ad, Context context);

    }

    private final float heightMultiplier = 0.58333F;
    /**
     * Registered with the superclass in init. It reports the ad being shown to the Listener, then
     * forwards the click to the listener passed to setOnClickListener.
     */
    private final OnClickListener internalOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (listener != null && !ads.isEmpty()) {
                listener.onAdClick(ads.getCurrent(), view.getContext());
            }

            if (externalOnClickListener != null) {
                externalOnClickListener.onClick(view);
            }
        }

    };

    /**
     * Handed to setFactory in init; the switcher calls makeView for each view it switches between.
     */
    private final ViewSwitcher.ViewFactory viewFactory = new ViewSwitcher.ViewFactory() {

        @Override
        public View makeView() {
            _BannerView banner = new _BannerView(getContext());

            // Stretch the image to fill the whole banner.
            banner.setScaleType(ImageView.ScaleType.FIT_XY);

            // Every switched-in view fills its parent, centered.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );
            params.gravity = Gravity.CENTER;
            banner.setLayoutParams(params);

            return banner;
        }

    };

    private View.OnClickListener externalOnClickListener;
    /**
     * Created in init, so it is non-null for every public method.
     */
    private Ads ads;
    /**
     * Shared with Next, which stops rescheduling once this is false, and with Ads, which only
     * re-picks the start position while this is false.
     */
    private boolean rotating = false;
    private Listener listener;
    private final Next next = new Next();

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    /**
     * Start the rotation of ads.
     */
    public void startRotation() {
        // An empty list would make getCurrent throw, so with no ads the call does nothing and
        // rotating stays false.
        if (!ads.isEmpty()) {
            Ad ad = ads.getCurrent();

            setImageDrawable(ad.drawable);
            scheduleNext(ad.duration);

            rotating = true;
        }
    }

    /**
     * Stop the rotation of ads.
     */
    public void stopRotation() {
        // Only clears the flag: an already posted Next still runs, but it does nothing and posts
        // no follow-up. A restart before then takes its place.
        rotating = false;
    }

    /**
     * Adding while stopped re-picks the current ad at random; adding while rotating leaves the
     * position as is.
     */
    public void add(Ad ad) {
        ads.add(ad);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Overridden so outside callers cannot replace the internal listener; theirs is stored and
     * called after the ad listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.externalOnClickListener = onClickListener;
    }

    private void scheduleNext(int duration) {
        // The one Next is posted at most once, so a restart or a second start runs no second chain.
        removeCallbacks(next);
        postDelayed(next, duration);
    }

    private void init(AttributeSet attributeSet) {
        this.ads = new Ads();

        setInAnimation(getContext(), android.R.anim.fade_in);
        setOutAnimation(getContext(), android.R.anim.fade_out);
        setFactory(viewFactory);
        // The superclass setter is needed because this class's own setOnClickListener only stores
        // the external listener.
        super.setOnClickListener(internalOnClickListener);
    }

    private class Next implements Runnable {

        @Override
        public void run() {
            // Checked on each run, so after stopRotation the chain ends at the next tick.
            if (rotating) {
                Ad next = ads.getNext();

                // Scheduling happens before the swap, so the next delay is the display time of the
                // ad now being shown.
                scheduleNext(next.duration);
                // With a single ad the same drawable would fade in again, so the image stays in
                // place and only the timer continues.
                if (!ads.hasOnlyOne()) {
                    setImageDrawable(next.drawable);
                }
            }
        }
    }

    /**
     * Holds the ads in insertion order and the index of the one on screen; getCurrent and getNext
     * assume at least one ad.
     */
    private class Ads {

        private final List<Ad> ads = new ArrayList<>();
        private int current = 0;

        public boolean isEmpty() {
            return ads.isEmpty();
        }

        public boolean hasOnlyOne() {
            return ads.size() == 1;
        }

        public Ad getCurrent() {
            return ads.get(current);
        }

        public Ad getNext() {
            // Wraps to the start, so with three ads current goes from 2 to 0.
            current = (current + 1) % ads.size();
            return ads.get(current);
        }

        public void add(Ad ad) {
            ads.add(ad);
            if (!rotating) {
                resetCurrent();
            }
        }

        public void clear() {
            ads.clear();
            if (!rotating) {
                resetCurrent();
            }
        }

        private void resetCurrent() {
            current = generateInitialPosition();
        }

        // Picks a random start position, weighted by each ad's duration.
        private int generateInitialPosition() {
            // Random.nextInt requires a positive bound, so this needs a total display time above
            // zero. With ads of 2 s and 3 s the weights are 2000 and 3000. A draw of 2500 passes
            // index 0 at 2000 and stops at index 1 when the sum reaches 5000, so each ad's chance
            // to start is proportional to its time.
            int randomInt = new Random().nextInt(getTotalWeight()),
                accumulatedWeight = 0,
                i;

            for (i = 0; i < ads.size(); i += 1) {
                accumulatedWeight += ads.get(i).duration;
                if (accumulatedWeight > randomInt) {
                    return i;
                }
            }

            // Reached only if no running sum exceeds the draw; falls back to the last ad.
            return ads.size() - 1;
        }

        private int getTotalWeight() {
            int totalWeight = 0;

            for (Ad ad : ads) {
                totalWeight += ad.duration;
            }

            return totalWeight;
        }

    }

}
