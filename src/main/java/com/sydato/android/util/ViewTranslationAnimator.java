/*
 * Slides a set of registered views out by a per-view offset and back in, all at once, through
 * TranslateAnimations. A single state shared by all views says whether they are in place, moved
 * out or mid-animation. The animation listeners drive that state and the views' visibility, and
 * toggle uses it to choose which animation to start.
 */
package com.sydato.android.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import java.util.WeakHashMap;

public class ViewTranslationAnimator {

    public enum STATE {
        OUT, IN, ANIMATING
    }

    /**
     * Views are taken to be in place at first, so the first toggle plays the out animations.
     */
    private STATE state = STATE.IN;
    private Interpolator interpolator;
    private int duration;
    /**
     * Weak keys let a view be garbage-collected without being removed here; each value holds the
     * pair of animations built for that view.
     */
    private final WeakHashMap<View, Animations> views = new WeakHashMap<>();

    private Animation.AnimationListener animationInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            state = STATE.ANIMATING;
            // Views left GONE by the previous slide out are shown again as the slide in begins.
            setViewVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            state = STATE.IN;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private Animation.AnimationListener animationOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            state = STATE.ANIMATING;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            state = STATE.OUT;
            // Every registered view is hidden once any out animation ends, since all views share
            // this listener.
            setViewVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public ViewTranslationAnimator(int duration) {
        init(duration, new DefaultInterpolator());
    }

    public ViewTranslationAnimator(int duration, Interpolator interpolator) {
        init(duration, interpolator);
    }

    private void init(int duration, Interpolator interpolator) {
        this.duration = duration;
        this.interpolator = interpolator;
    }

    public STATE toggle() {
        // Calls during an animation are ignored, so a second toggle cannot reverse views midway.
        if ( state == STATE.ANIMATING )
            return STATE.ANIMATING;

        for ( View view : views.keySet() ) {
            // Every view gets the same direction because the choice comes from the one shared
            // state.
            view.startAnimation(getToggleAnimation(view));
        }
        return state;
    }

    public void addView(View view, int deltaX, int deltaY) {
        // Adding a view already present replaces its animations; duration and interpolator are
        // read when the animations are built.
        Animations animations = views.put(view, new Animations(deltaX, deltaY));
    }

    public STATE getState() {
        return state;
    }

    public boolean isAnimatedOut() {
        return state == STATE.OUT;
    }

    public boolean isAnimatedIn() {
        return state == STATE.IN;
    }

    public boolean isAnimating() {
        return state == STATE.ANIMATING;
    }

    private Animation getToggleAnimation(View view) {
        return isAnimatedIn() ? getOutAnimation(view) : getInAnimation(view);
    }

    private Animation getOutAnimation(View view) {
        return views.get(view).outAnimation;
    }

    private Animation getInAnimation(View view) {
        return views.get(view).inAnimation;
    }

    private void setViewVisibility(int visibility) {
        for ( View view : views.keySet() ) {
            view.setVisibility(visibility);
        }
    }

    private class Animations {
        private Animation outAnimation;
        private Animation inAnimation;

        public Animations(int deltaX, int deltaY) {
            // The out animation moves from the view's place to the offset and the in animation
            // back; deltaY 200 slides the view 200 px down and returns it.
            this.outAnimation = new TranslateAnimation(0, deltaX, 0, deltaY);
            this.inAnimation = new TranslateAnimation(deltaX, 0, deltaY, 0);

            outAnimation.setDuration(duration);
            inAnimation.setDuration(duration);

            outAnimation.setInterpolator(interpolator);
            inAnimation.setInterpolator(interpolator);

            outAnimation.setAnimationListener(animationOutListener);
            // Both listeners are shared by every view, so with several views the state is set once
            // per view's callback.
            inAnimation.setAnimationListener(animationInListener);
        }
    }

    private static class DefaultInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float v) {
            return v;
        }
    }

}
