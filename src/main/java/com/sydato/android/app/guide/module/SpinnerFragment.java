/*
 * Provides the fragment form of the spinner module screen. It inflates a layout that contains a
 * spinner container, builds a HeaderSpinner of T over it and registers the fragment as its
 * listener. The protected helpers forward to the spinner and are only usable after onCreateView()
 * has run, because before that the spinner field is null.
 */
package com.sydato.android.app.guide.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.guide.GuideFragment;
import com.sydato.android.views.HeaderSpinner;
import com.sydato.android.views.HeaderSpinner.Item;
import com.sydato.android.views.HeaderSpinner.ItemConverter;
import com.sydato.android.views.HeaderSpinner.Listener;

import java.util.List;

public abstract class SpinnerFragment<T extends Item> extends GuideFragment implements Listener<T> {
    protected HeaderSpinner<T> spinner;

    protected void addItem(T item) {
        spinner.addItem(item);
    }

    protected <O> void setItems(List<O> objs, ItemConverter<O, T> converter) {
        spinner.setItems(objs, converter);
    }

    protected void setItems(List<T> items) {
        spinner.setItems(items);
    }

    protected void clear() {
        spinner.clear();
    }

    protected void setSelection(int position) {
        spinner.setSelection(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToParent false because the fragment framework attaches
        // the returned view to the container itself.
        View view = inflater.inflate(getContentResource(), container, false);
        initSpinner(view);
        return view;
    }

    protected int getContentResource() {
        return R.layout.activity_spinner;
    }

    /**
     * Subclasses that override this must still assign spinner, or the helper methods will fail.
     */
    protected void initSpinner(View view) {
        spinner = new HeaderSpinner<T>((View) view.findViewById(R.id.spinner_container));
        spinner.setListener(this);
    }
}
