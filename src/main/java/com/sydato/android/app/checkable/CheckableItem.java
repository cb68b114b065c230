/*
 * Contract for items holding a checked flag that CheckableAdapter reads and sets.
 */
package com.sydato.android.app.checkable;

public interface CheckableItem {

    public void setChecked(boolean checked);
    public boolean isChecked();

}
