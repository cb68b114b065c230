/*
 * Extends a list item with the view model of its section header.
 */
package com.sydato.android.app.viewmodel;

public interface HeaderAdapterItem extends AdapterItem {
    HeaderView getHeaderView();
}
