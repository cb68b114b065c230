package com.sydato.android.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Use this class to find left-to-right, right-to-left, top-to-bottom, or bottom-to-top
 * swipe gestures on a ListView.  Also see interface SwipeDetectorDelegate for required
 * callbacks.  The delegate must be set with setDelegate before touches are handled.
 */
public class SwipeDetector implements View.OnTouchListener {

	public static enum Action {
		LR, 	//Left to Right
		RL, 	//Right to Left
		TB,		//Top to bottom
		BT,		//Bottom to Top
		None 	//when no action was detected
	}


    public interface SwipeDetectorDelegate {
        public void swipeLtoR(View v);
        public void swipeRtoL(View v);
        public void swipeTtoB(View v);
        public void swipeBtoT(View v);
    }

	/**
	 * In pixels, since MotionEvent coordinates are pixels.
	 */
	private static final int MIN_DISTANCE = 100;
	private float downX, downY, upX, upY;
	private Action mSwipeDetected = Action.None;
    private SwipeDetectorDelegate mDelegate;

    /**
     * If true, a swipe direction has been detected.
     */
	public boolean swipeDetected() {
		return mSwipeDetected != Action.None;
	}

    /**
     * Returns the action detected.  See Action enumeration in this file for more info.
     */
	public Action getAction() {
		return mSwipeDetected;
	}

    /**
     * Activity which implements swipe action delegate.  NOTE:  This method MUST be called!!
     */
    public void setDelegate(SwipeDetectorDelegate sdd) {
        mDelegate = sdd;
    }
	
	public boolean onTouch(View v, MotionEvent event) {
		ListView lv = (ListView)v;		// MUST be ListView!! and I didn't bother to check.
		// A down always stores its point first. Finds the row under the stored down point; the
		// event is otherwise ignored when that point is over no visible row.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		int position = lv.pointToPosition((int)downX, (int)downY);
		int firstVis = lv.getFirstVisiblePosition();						
		
		// getChildAt indexes only visible children, so the first visible position is subtracted.
		View listItem = lv.getChildAt(position - firstVis);
		
		if (listItem != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				mSwipeDetected = Action.None;
				break;
			case MotionEvent.ACTION_UP:
				upX = event.getX();
				upY = event.getY();

				// Computed as down minus up, so a negative value means the finger moved right or
				// down.
				float deltaX = downX - upX;
				float deltaY = downY - upY;

				// left or right
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					// left or right
					if (deltaX < 0) {
						mSwipeDetected = Action.LR;
                        // The delegate must be set with setDelegate() first, or this throws
                        // NullPointerException.
                        mDelegate.swipeLtoR(listItem);

						break;
					}
					if (deltaX > 0) {
						mSwipeDetected = Action.RL;
                        mDelegate.swipeRtoL(listItem);

						break;
					}
				} else
				
				// top or bottom
				if (Math.abs(deltaY) > MIN_DISTANCE) {
					// top or bottom
					if (deltaY < 0) {
						mSwipeDetected = Action.TB;
                        mDelegate.swipeTtoB(listItem);

						break;
					}
					if (deltaY > 0) {
						mSwipeDetected = Action.BT;
                        mDelegate.swipeBtoT(listItem);

						break;
					}
				}
				return false; // no swiping
			default:
				break;					
			}
		}

		// The touch is never consumed, so the ListView still scrolls and handles clicks.
		return false;
	}
}
