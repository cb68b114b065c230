/*
 * TextView that ignores a request to become pressed while its parent view is already pressed, so
 * pressing the parent does not also show this text as pressed. Requests to clear the pressed state
 * always pass through to TextView.
 */
package com.sydato.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class DontPressWithParentTextView extends TextView {
	@Override
	public void setPressed(boolean pressed) {
        if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }

	public DontPressWithParentTextView(Context context) {
		super(context);
	}
	
	public DontPressWithParentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public DontPressWithParentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
