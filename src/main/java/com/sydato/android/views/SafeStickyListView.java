/*
 * Sticky-header list that catches any exception thrown while dispatching a touch event.
 */
package com.sydato.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SafeStickyListView extends StickyListHeadersListView {

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    try {
      return super.dispatchTouchEvent(ev);
    }
    catch (Exception e) {
    }

    // After a caught exception, the event is reported as handled instead of being passed on.
    return true;
  }

  public SafeStickyListView(Context context) {
    super(context);
  }

  public SafeStickyListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SafeStickyListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
