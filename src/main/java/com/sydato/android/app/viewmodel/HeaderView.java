/*
 * Header view model whose id tells which rows share one header.
 */
package com.sydato.android.app.viewmodel;

public interface HeaderView extends ViewModel {
    long getId();
}
