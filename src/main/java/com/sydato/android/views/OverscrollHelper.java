/*
 * Watches a ListView's touches to report pulls down past its top. The first move seen while the
 * first laid-out row's top is not above the list's top records the finger's Y and starts an
 * overscroll. Later moves report the downward distance from that point. The overscroll ends when
 * the row scrolls above the top or the gesture ends. The listener hears start and end once each,
 * and gets onOverscroll only for positive distances.
 */
package com.sydato.android.views;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class OverscrollHelper {

    /* ********************************************************
     *
     * START VARIABLES
     *
     * ********************************************************/

    private final ListView listView;
    private Float initialY = null;
    private float overscroll = 0;
    private Listener listener;

    /* ********************************************************
     *
     * START METHODS
     *
     * ********************************************************/

    public OverscrollHelper(ListView listView) {
        this.listView = listView;
        // Replaces any touch listener already set on the list.
        listView.setOnTouchListener(new ListListener());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /* ********************************************************
     *
     * START INNER CLASSES
     *
     * ********************************************************/

    private class ListListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean notify = false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    final View firstChild = listView.getChildAt(0);
                    if (firstChild == null) {
                        // No laid-out rows yet: nothing to measure, so the move is ignored.
                        break;
                    }
                    final int scrollY = firstChild.getTop();

                    if (initialY == null) {
                        // Overscroll starts at the finger's current Y, so the reported distance
                        // counts only movement made after the list reached its top.
                        if (scrollY >= 0) {
                            initialY = event.getY();
                            notify = true;
                        }
                    }
                    else {
                        // Once the row moves above the top, the list is scrolling normally again,
                        // so the overscroll ends.
                        if (scrollY < 0) {
                            initialY = null;
                            overscroll = 0;

                            notify = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting the finger, or a parent taking over the gesture (cancel), ends an
                    // active overscroll.
                    if (initialY != null) {
                        initialY = null;
                        overscroll = 0;
                        notify = true;
                    }
                    break;
            }

            if (initialY == null) {
                overscroll = 0;
            }
            else {
                // For example, with initialY at 100 and the finger at 160 the offset is 60; moving
                // up to 80 gives -20, which is not reported.
                overscroll = event.getY() - initialY;
            }

            if (listener != null) {
                if (notify) {
                    if (initialY == null) {
                        listener.onOverscrollEnd();
                    }
                    else {
                        listener.onOverscrollStart();
                    }
                }

                if (overscroll > 0) {
                    listener.onOverscroll(overscroll);
                }
            }

            // Returning false lets the list still handle every touch itself.
            return false;
        }

    }

    /* ********************************************************
     *
     * START INTERFACES
     *
     * ********************************************************/

    public interface Listener {

        void onOverscroll(float verticalOffset);

        void onOverscrollStart();

        void onOverscrollEnd();
    }

}
