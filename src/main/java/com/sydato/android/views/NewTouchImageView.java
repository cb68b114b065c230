/*
 * Touch image view that, while zoomed out, declines drag moves so an enclosing view can handle
 * them; every other event goes to onTouchedEvent.
 */
package com.sydato.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NewTouchImageView extends TouchImageView {

  /* ********************************************************
   *
   * START METHOD
   *
   * ********************************************************/

  public NewTouchImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @SuppressWarnings("UnusedDeclaration")
  public NewTouchImageView(Context context) {
    super(context);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (zoomedOut()) {
      if (event.getAction() == MotionEvent.ACTION_MOVE) {
        // mode 1 is the drag mode
        if (mode == 1) {
          // Returning false leaves the move unconsumed for a parent to handle.
          return false;
        }
      }
    }

    return onTouchedEvent(event);
  }

}
