/*
 * Runs a loading animation on the children of two sections of a divider layout while work is
 * pending. A counter of open jobs controls it. Each addJob starts the animation on every child of
 * both sections, and the animation is cleared once removeJob brings the count back to zero.
 */
package com.sydato.android.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sydato.android.R;

public class Divider {
    private final Animation loading;
    private final ViewGroup section1;
    private final ViewGroup section2;
    private final ViewGroup divider;
    /**
     * Count of jobs added and not yet removed; removeJob never takes it below zero.
     */
    private int jobs = 0;

    public Divider(ViewGroup divider) {
        this.section1 = (ViewGroup) divider.findViewById(R.id.divider1);
        this.section2 = (ViewGroup) divider.findViewById(R.id.divider2);
        this.divider = divider;
        this.loading = AnimationUtils.loadAnimation(divider.getContext(), R.anim.header_anim);
    }

    /**
     * The count is always positive after the increment, so every call restarts the animation, not
     * only the first.
     */
    public void addJob() {
        jobs++;
        if (jobs > 0) {
            startAnimation(section1);
            startAnimation(section2);
        }
    }

    public void removeJob() {
        if (jobs > 0) {
            jobs--;
        }
        // Also runs when removeJob is called with no jobs open, clearing animations that may
        // already be stopped.
        if (jobs == 0) {
            stopAnimation(section1);
            stopAnimation(section2);
        }
    }

    private void startAnimation(ViewGroup section) {
        for (int i = 0; i < section.getChildCount(); i++) {
            View child = section.getChildAt(i);
            // The same Animation instance is shared by every child in both sections.
            child.startAnimation(loading);
        }
    }

    private void stopAnimation(ViewGroup section) {
        for (int i = 0; i < section.getChildCount(); i++) {
            View child = section.getChildAt(i);
            child.clearAnimation();
        }
    }
}
