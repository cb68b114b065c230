/*
 * Extends ImageBitmapFragment for layouts whose touchImageView is a TouchImageView, exposing its
 * zoomedOut check and feeding its touches to an optional GestureDetector. onCreateView lets the
 * base class inflate the layout and replay the state. It then checks the view type, calls
 * setParent with the inflated layout and installs a touch listener that forwards events to
 * whichever detector is set at that moment.
 */
package com.sydato.android.fragments;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.views.TouchImageView;

public class TouchImageFragment extends ImageBitmapFragment {

    private GestureDetector gestureDetector;

    public static TouchImageFragment newInstance(int contentViewResource) {
        TouchImageFragment f = new TouchImageFragment();

        f.setArguments(makeArguments(contentViewResource));
        return f;
    }

    /**
     * Duplicates the base helper because that one is private; both use the same ARG_CONTENT_VIEW
     * key.
     */
    private static Bundle makeArguments(int contentViewResource) {
        Bundle arguments = new Bundle();

        arguments.putInt(ARG_CONTENT_VIEW, contentViewResource);

        return arguments;
    }

    public TouchImageFragment() {}

    public boolean zoomedOut() {
        // Returns true when no image view exists yet, so an uninflated fragment counts as zoomed
        // out.
        return getImageView() == null || getImageView().zoomedOut();
    }

    @Override
    protected TouchImageView getImageView() {
        return (TouchImageView) super.getImageView();
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        // Replaces any earlier detector; the touch listener reads the field on each event, so this
        // may be called before or after the view exists.
        this.gestureDetector = new GestureDetector(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        // The check goes through super.getImageView because the casting override would throw
        // ClassCastException before the type test could report the problem.
        requireTouchImageView();

        getImageView().setParent(contentView);
        // forward touches to the gesture detector without consuming them
        getImageView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (hasGestureDetector()) {
                    gestureDetector.onTouchEvent(motionEvent);
                }

                // Returning false leaves the event unconsumed by this listener, so the view's own
                // onTouchEvent still handles it.
                return false;
            }
        });

        return contentView;
    }

    private void requireTouchImageView() {
        if (super.getImageView() == null || !(super.getImageView() instanceof TouchImageView)) {
            throw new IllegalStateException("imageView must exist and be of type TouchImageView");
        }
    }

    private boolean hasGestureDetector() {
        return gestureDetector != null;
    }
}
