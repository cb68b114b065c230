/*
 * Subclasses supply a layout resource, which the constructor inflates into a wrap-content popup.
 * The constructor also registers the instance as the anchor's click listener, so a click on the
 * anchor shows the popup as a drop-down beneath it. The popup is focusable and outside-touchable,
 * with a non-null background drawable.
 */
package com.sydato.android.util;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public abstract class PopupView implements View.OnClickListener {

    protected final PopupWindow popup;

    protected final View container;


    @Override
    public void onClick(View v) {
        popup.showAsDropDown(anchor);
    }

    private final View anchor;

    public PopupView(View anchor) {
        anchor.setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
        container = inflater.inflate(getPopupResource(), null);
        popup = new PopupWindow(container, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable(Resources.getSystem()));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        this.anchor = anchor;
    }

    /**
     * Called from the base constructor before any subclass field is assigned, so implementations
     * must not read their own fields.
     */
    protected abstract int getPopupResource();

}
