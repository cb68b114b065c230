/*
 * Supplies the view for one page, inflated into the given container.
 */
package com.sydato.android.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Page {

    public View inflate(LayoutInflater inflater, ViewGroup container);

}
