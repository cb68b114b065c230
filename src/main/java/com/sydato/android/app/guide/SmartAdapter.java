/*
 * Untyped entry point to SmartAdapterBase: add wraps any object and its view type in a plain Item
 * and appends it to the list.
 */
package com.sydato.android.app.guide;

import android.content.Context;

public class SmartAdapter extends SmartAdapterBase<SmartAdapterBase.Item, SmartAdapterBase.TypeView> {

    public void add(final Object item, final int type) {
        addItem(new Item<Object>(item, type));
    }

    public SmartAdapter(final Context context) {
        super(context);
    }

}
