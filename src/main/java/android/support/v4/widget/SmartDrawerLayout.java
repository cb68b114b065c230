/*
 * A DrawerLayout whose back-key handling first asks a registered BackListener whenever any drawer
 * is visible, and which skips the base back handling while the left drawer is locked open. The two
 * lock helpers set one lock mode for every drawer edge. Touch interception falls back to not
 * intercepting if the base class throws ArrayIndexOutOfBoundsException.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class SmartDrawerLayout extends DrawerLayout {

  /**
   * A listener used to simplify the back-press-defers-to-drawer logic.
   * If this returns true, then we should assume the press was handled.
   */
  public interface BackListener {
    boolean onBackPressed();
  }

  public void lockDrawerOpen() { setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN); }
  public void unlockDrawer() { setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); }

  /**
   * Consulted only from onKeyUp, and only while findVisibleDrawer finds a drawer.
   */
  private BackListener backListener;
  public void setBackListener(BackListener backListener) { this.backListener = backListener; }

  //defers back-press to the drawer unless we've got the drawer locked always open
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && findVisibleDrawer() != null) {
      // A true result consumes the key-up and stops here; false falls through to the lock check
      // below.
      if (backListener.onBackPressed()) {
        return true;
      }
    }

    int edgeGravity = Gravity.LEFT;
    // Only the left edge is checked, so a drawer locked open there makes the key unhandled (false)
    // instead of letting the base class close it.
    return getDrawerLockMode(edgeGravity) == LOCK_MODE_LOCKED_OPEN ? false : super.onKeyUp(keyCode, event);
  }

  //ignores an ArrayIndexOutOfBoundsException thrown while intercepting touches
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean touchWasHandled;
    try {
      touchWasHandled = super.onInterceptTouchEvent(ev);
    } catch (ArrayIndexOutOfBoundsException ex) {
      // Treated as no interception, so the event continues on to the child views.
      touchWasHandled = false;
    }

    return touchWasHandled;
  }

  public SmartDrawerLayout(Context context) {
    super(context);
  }

  public SmartDrawerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SmartDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Walks children in order and returns the first drawer view that isDrawerVisible reports as
   * showing, even partly; returns null when none is.
   */
  private View findVisibleDrawer() {
    final int childCount = this.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = this.getChildAt(i);
      if (this.isDrawerView(child)) {
        if (this.isDrawerVisible(child)) {
          return child;
        }
      }
    }

    return null;
  }

}
