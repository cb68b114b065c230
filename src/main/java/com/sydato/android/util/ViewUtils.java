/*
 * Static helpers for common view animations and for dp/px conversion. Slide and fade helpers run
 * property animators on translationY or alpha, and their listeners set visibility at the start or
 * end. The card flip chains two quarter turns through a listener, which calls back between them.
 * Conversions read display density from DisplayMetrics cached at first use.
 */
package com.sydato.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ViewUtils
{
    public static interface FlipListener
    {
        public void onHalfway();
    }

    private static final int FLIP_DURATION = 150;
    /**
     * Cached from whichever Context first asks and reused for all later calls, even with a
     * different Context.
     */
    private static DisplayMetrics displayMetrics;

    public static void slideInUp( View view )
    {
        // Starts one full view height below its place and slides up to it.
        Animator anim = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        // The listener makes the view visible only when the animation starts, so the view is not
        // shown at its resting place during this 500 ms wait.
        anim.setStartDelay(500);
        anim.addListener(new SlideInAnimationListener(view));
        anim.start();
    }

    public static void slideOutDown( View view )
    {
        // The view must be visible to be seen sliding; the listener sets it GONE at the end.
        view.setVisibility(View.VISIBLE);
        Animator anim = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());
        anim.addListener(new SlideOutAnimationListener(view));
        anim.start();
    }

    public static void cardFlip( View view, FlipListener listener )
    {
        // Each half gets FLIP_DURATION / 2 = 75 ms. The first turns the view from flat to edge-on
        // at 90 degrees.
        Animator flipIn  = ObjectAnimator.ofFloat(view, "rotationY", 0f, 90).setDuration(FLIP_DURATION / 2);
        // 270 to 360 is the same turn as -90 to 0, so the second half brings the view back from
        // edge-on to face the viewer. The listener starts it when the first half ends.
        Animator flipOut = ObjectAnimator.ofFloat(view, "rotationY", 270f, 360).setDuration(FLIP_DURATION / 2);
        flipIn.addListener(new FlipAnimationListener(flipOut, listener));
        flipIn.start();
    }

    public static void fadeViewIn(View view) {
        view.setVisibility(View.VISIBLE);
        Animator anim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();
    }

    public static void fadeViewOut(View view) {
        view.setVisibility(View.VISIBLE);
        Animator anim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();
    }

    private static class SlideInAnimationListener implements Animator.AnimatorListener
    {
        private final View view;

        private SlideInAnimationListener( View view )
        {
            this.view = view;
        }

        @Override
        public void onAnimationStart( Animator animator )
        {
            // Clearing any view animation first keeps an old one from overriding the translation
            // as the view becomes visible.
            view.clearAnimation();
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd( Animator animator )
        {
        }

        @Override
        public void onAnimationCancel( Animator animator )
        {
        }

        @Override
        public void onAnimationRepeat( Animator animator )
        {
        }
    }

    private static class SlideOutAnimationListener implements Animator.AnimatorListener
    {
        private final View view;

        private SlideOutAnimationListener( View view )
        {
            this.view = view;
        }

        @Override
        public void onAnimationEnd( Animator animator )
        {
            view.clearAnimation();
            // Hidden only after the slide finishes, so the whole motion is seen.
            view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationStart( Animator animator )
        {
        }

        @Override
        public void onAnimationCancel( Animator animator )
        {
        }

        @Override
        public void onAnimationRepeat( Animator animator )
        {
        }
    }

    private static class FlipAnimationListener implements Animator.AnimatorListener
    {
        private final Animator flipOut;
        private final FlipListener listener;

        private FlipAnimationListener( Animator flipOut, FlipListener listener )
        {
            this.flipOut  = flipOut;
            this.listener = listener;
        }

        @Override
        public void onAnimationStart( Animator animation )
        {
        }

        @Override
        public void onAnimationEnd( Animator animation )
        {
            // Called while the view is edge-on, so content changed here is not seen changing
            // before the second half starts.
            if ( listener != null ) listener.onHalfway();
            this.flipOut.start();
        }

        @Override
        public void onAnimationCancel( Animator animator )
        {
        }

        @Override
        public void onAnimationRepeat( Animator animation )
        {
        }
    }

    public static int px( int dp, Context context )
    {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 1.5 gives 15.5, so 15 px.
        return (int)(dp * getDisplayMetrics(context).density + 0.5);
    }

    public static int dp( int px, Context context )
    {
        // The inverse conversion with the same rounding: 15 px at density 1.5 gives 10.5, so 10
        // dp.
        return (int)(px / getDisplayMetrics(context).density + 0.5);
    }

    private static DisplayMetrics getDisplayMetrics( Context context )
    {
        // Only the first Context's metrics are ever read.
        displayMetrics = displayMetrics == null
                ? context.getResources().getDisplayMetrics()
                : displayMetrics;
        return displayMetrics;
    }
}
