/*
 * Inflates the stored layout against the container without attaching it, so the caller must add
 * the returned view itself.
 */
package com.sydato.android.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page inflated from a layout resource
 */
public class PageImpl implements Page {

    private final int layoutResource;

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(layoutResource, container, false);
    }

    public PageImpl(int layoutResource) {
        this.layoutResource = layoutResource;
    }
}
