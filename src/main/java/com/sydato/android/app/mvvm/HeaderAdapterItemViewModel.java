/*
 * Row view model for HeaderAdapter: its observable value fills the item view, getItemViewType
 * picks the layout and observer, and the identity of the object getHeader returns decides section
 * breaks.
 */
package com.sydato.android.app.mvvm;

/**
 * A row of a HeaderAdapter: an observable item that names its view type and the header of the
 * section it belongs to. Rows that share one header object form one section.
 *
 * @param <I> the item type observers receive
 * @param <H> the header type
 */
public abstract class HeaderAdapterItemViewModel<I, H> extends SmartObservable<I> {

    protected HeaderAdapterItemViewModel() {
        super();
    }

    public abstract H getHeader();

    public abstract int getItemViewType();
}
