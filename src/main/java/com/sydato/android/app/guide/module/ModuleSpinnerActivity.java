/*
 * Provides a module activity whose header holds a HeaderSpinner of T items and which is itself the
 * spinner's listener. The protected helpers pass straight through to the spinner. They can only be
 * used once onCreate() has built the spinner, because the field is null before that.
 */
package com.sydato.android.app.guide.module;

import android.os.Bundle;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.views.HeaderSpinner;
import com.sydato.android.views.HeaderSpinner.Item;
import com.sydato.android.views.HeaderSpinner.ItemConverter;
import com.sydato.android.views.HeaderSpinner.Listener;

import java.util.List;

public abstract class ModuleSpinnerActivity<T extends Item> extends ModuleActivity implements Listener<T> {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initSpinner() looks up the spinner container. Subclasses
        // may swap the layout by overriding getContentResource(), but that layout must still
        // contain R.id.spinner_container.
        setContentView(getContentResource());
        initActionBar();
        initSpinner();
    }

    protected int getContentResource() {
        return R.layout.activity_spinner;
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initSpinner() {
        // The spinner is built on an existing container view, and the selection callbacks go to
        // this activity through the Listener<T> it implements.
        spinner = new HeaderSpinner<T>((View) findViewById(R.id.spinner_container));
        spinner.setListener(this);

    }
}
