/*
 * Narrows the item getter so each position yields a header-aware item.
 */
package com.sydato.android.app.viewmodel;

public interface HeaderAdapterModel extends AdapterViewModel {
    @Override
    public HeaderAdapterItem get(int i);
}
