/*
 * Fills an existing view with a model's data.
 */
package com.sydato.android.app.viewmodel;

import android.view.View;

public interface ViewModel {
    void bindView(View view);
}
