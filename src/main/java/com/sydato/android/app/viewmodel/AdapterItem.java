/*
 * Declares a list row item that can inflate its own view and report its row type.
 */
package com.sydato.android.app.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface AdapterItem extends ViewModel {
    View createView(ViewGroup parent, LayoutInflater inflater);
    int getItemViewType();
}
