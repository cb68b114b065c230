/*
 * Pages a fixed number of TouchImageFragment instances, each built from the same content view
 * resource, and routes all their gestures to one listener that can be replaced at any time. Every
 * fragment gets internalGestureListener, which forwards each callback to the current
 * gestureListener, or reports false when none is set. Because of this, setGestureListener takes
 * effect for all fragments without touching them. The constructor also wires up fragments already
 * recorded in the shared State, so fragments instantiated by an earlier adapter forward their
 * gestures here too.
 */
package com.sydato.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sydato.android.fragments.TouchImageFragment;

public class TouchImageViewAdapter extends SmartFragmentStatePagerAdapter {
    private GestureDetector.SimpleOnGestureListener gestureListener;

    /**
     * Fragments keep this object, not gestureListener. While no listener is set, each boolean
     * callback returns false and each void callback does nothing.
     */
    private GestureDetector.SimpleOnGestureListener internalGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return hasGestureListener() && gestureListener.onSingleTapUp(e);

        }
        @Override
        public void onLongPress(MotionEvent e) {
            if(hasGestureListener()) {
                gestureListener.onLongPress(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return hasGestureListener() && gestureListener.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return hasGestureListener() && gestureListener.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if(hasGestureListener()) {
                gestureListener.onShowPress(e);
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return hasGestureListener() && gestureListener.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return hasGestureListener() && gestureListener.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return hasGestureListener() && gestureListener.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return hasGestureListener() && gestureListener.onSingleTapConfirmed(e);
        }
    };

    private final int size;


    private final int contentViewResource;


    /**
     * size must be assigned before setInternalGestureListenerForExistingFragments runs, because
     * its loop bound comes from getCount; with size still 0 the loop would visit nothing.
     * internalGestureListener is already set at that point, since field initializers run before
     * this body.
     */
    public TouchImageViewAdapter(int contentViewResource, int size, State state, FragmentManager fm) {
        super(state, fm);

        this.size = size;
        this.contentViewResource = contentViewResource;

        setInternalGestureListenerForExistingFragments();
    }


    public void setGestureListener(GestureDetector.SimpleOnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }


    @Override
    public TouchImageFragment getItem(int i) {
        ensureIsIndexInBounds(i);
        // Every position gets a fragment built from the same contentViewResource; the index is
        // used only by the bounds check.
        TouchImageFragment fragment = TouchImageFragment.newInstance(contentViewResource);

        return fragment;
    }


    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        // The cast relies on getItem, which only ever creates TouchImageFragment instances.
        TouchImageFragment fragment = (TouchImageFragment) super.instantiateItem(container, position);

        setInternalGestureListenerForNewFragment(fragment);

        return fragment;
    }

    @Override
    public TouchImageFragment getCurrentFragment() {
        return (TouchImageFragment) super.getCurrentFragment();
    }


    @Override
    public TouchImageFragment getFragmentAt(int position) {
        return (TouchImageFragment) super.getFragmentAt(position);
    }


    @Override
    public int getCount() {
        return size;
    }


    private void setInternalGestureListenerForNewFragment(TouchImageFragment fragment) {
        fragment.setGestureListener(internalGestureListener);
    }


    private void setInternalGestureListenerForExistingFragments() {
        // Positions with no recorded fragment, or whose fragment is no longer reachable, yield
        // null and are skipped.
        for(int i = 0; i < this.getCount(); i++) {
            TouchImageFragment fragment = getFragmentAt(i);

            if (fragment != null) {
                fragment.setGestureListener(internalGestureListener);
            }
        }
    }


    private boolean isIndexInBounds(int index) {
        boolean dataIndexInBounds = index >= 0 && index < this.getCount();
        return dataIndexInBounds;
    }


    private boolean hasGestureListener() {
        return this.gestureListener != null;
    }


    private void ensureIsIndexInBounds(int i) {
        // This is checked only when assertions are enabled; otherwise an out-of-range index passes
        // through. For size 5 and i = 5 the message reads "Expected 0 <= i < 5. Got 5."
        assert isIndexInBounds(i) : String.format("Index is out of bounds. Expected 0 <= i < %d. Got %d.", getCount(), i);

    }

}
