/*
 * Relative layout that adds a checked state to its drawable state, so state-list drawables can
 * react to it. The state starts from the first styleable attribute and changes through
 * setStateChecked.
 */
package com.sydato.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sydato.android.R;

public class RelativeLayoutWithCheckedState extends RelativeLayout {

  private static final int[] STATE_CHECKED = {R.attr.state_checked};

  private boolean mIsChecked = false;

  public RelativeLayoutWithCheckedState(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(context, attrs);
  }

  public void setStateChecked(boolean isChecked) {
    mIsChecked = isChecked;
    // Rebuilds the drawable state, which calls onCreateDrawableState and applies the new flag.
    refreshDrawableState();
  }

  private void loadAttributes(Context context, AttributeSet attributeSet) {
    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RelativeLayoutWithCheckedState, 0, 0);
    mIsChecked = typedArray.getBoolean(0, false);
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is reserved so mergeDrawableStates has room to add the checked state.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

    if (mIsChecked) {
      mergeDrawableStates(drawableState, STATE_CHECKED);
    }

    return drawableState;
  }
}
