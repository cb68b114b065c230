/*
 * Tracks the fragments a FragmentStatePagerAdapter creates, by position, so callers can fetch the
 * one at any position or at the position last reported as current. instantiateItem records each
 * fragment in a map held by a State object, and findFragment reads that map for both getFragmentAt
 * and getCurrentFragment. Because the map lives in State, an adapter built with the same State as
 * an earlier one also finds the fragments the earlier one instantiated.
 */
package com.sydato.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A FragmentStatePagerAdapter that keeps weak references to its instantiated
 * fragments so they can be looked up by position.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * This is the State's own map, not a copy. Weak references let a lookup yield null once a
     * fragment has been garbage collected.
     */
    private final HashMap<Integer, WeakReference<Fragment>> fragments;

    /**
     * The pager does not update this; it stays at 0 until informCurrentPosition is called.
     */
    private int currentPosition = 0;


    public SmartFragmentStatePagerAdapter(State state, FragmentManager fm) {
        super(fm);
        this.fragments = state.fragments;
    }


    public void informCurrentPosition(int position) {
        this.currentPosition = position;
    }


    public Fragment getFragmentAt(int position) {
        return findFragment(position);
    }


    public Fragment getCurrentFragment() {
        return findFragment(currentPosition);
    }


    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        WeakReference<Fragment> fragmentReference = new WeakReference<Fragment>(fragment);
        // Replaces any earlier entry for the same position.
        fragments.put(position, fragmentReference);

        return fragment;
    }


    private Fragment findFragment(int position) {
        WeakReference<Fragment> fragmentReference = fragments.get(position);

        // Null both when nothing was instantiated at the position and when the referenced fragment
        // has been collected.
        return fragmentReference == null
                ? null
                : fragmentReference.get();
    }


    public static class State {
        private final HashMap<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
    }

}
