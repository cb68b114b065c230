/*
 * Bridges an AdapterViewModel to a ListView: counts, view types and items come from the model, and
 * each AdapterItem both creates its view and binds it.
 */
package com.sydato.android.app.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter over an AdapterViewModel whose rows make and bind their own views.
 */
public class SmartAdapter<T extends AdapterItem> extends BaseAdapter {

    protected final LayoutInflater inflater;

    private final AdapterViewModel<? extends T> model;

    public SmartAdapter(AdapterViewModel<? extends T> model, Context context) {
        this.model = model;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return model.getCount();
    }

    @Override
    public int getViewTypeCount() {
        return model.getViewTypeCount();
    }

    @Override
    public T getItem(int i) {
        return model.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay stable when the model's contents
        // shift.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        return getItem(i).getItemViewType();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        T item = getItem(i);
        // ListView recycles a view only into a row of the same view type, so an item can bind into
        // a view made by another item of its type.
        if (view == null) {
            view = item.createView(parent, inflater);
        }
        item.bindView(view);
        return view;
    }
}
