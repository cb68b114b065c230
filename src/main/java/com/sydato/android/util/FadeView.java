/*
 * Shows and hides one view by animating its alpha over 200 ms. It keeps the running animator, so
 * each new fade cancels the previous one first.
 */
package com.sydato.android.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Wraps a view that is shown and hidden with a fade.
 */
public class FadeView {

    private static final long DURATION = 200;

    private final View view;

    private Animator animator;

    public FadeView(View view) {
        this.view = view;
    }

    public void fadeIn() {
        cancel();
        // Made visible before the fade starts, since a finished fade-out leaves the view GONE.
        view.setVisibility(View.VISIBLE);
        animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(DURATION);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    public void fadeOut() {
        cancel();
        animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(DURATION);
        animator.setInterpolator(new AccelerateInterpolator());
        // Cancelling an animator also ends it. The flag stops a fade-out that a later fadeIn()
        // interrupted from setting the view GONE after fadeIn() made it visible.
        animator.addListener(new AnimatorListenerAdapter() {

            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

    private void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
