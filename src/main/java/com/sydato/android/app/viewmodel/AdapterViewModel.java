/*
 * Exposes adapter items by position, with row count and view-type count.
 */
package com.sydato.android.app.viewmodel;

public interface AdapterViewModel<T extends AdapterItem> {
    int getCount();
    int getViewTypeCount();
    T get(int i);
}
