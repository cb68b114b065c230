/*
 * Base row type for rows outside any header section. bindHeader hides the sticky header, whose tag
 * must be a HeaderView.
 */
package com.sydato.android.app.guide.container.view;

import android.view.View;

import com.sydato.android.app.guide.StickyAdapter;

/**
 * Base for menu rows that sit under no header: the sticky header view is hidden for them.
 */
public abstract class NoHeaderType<T> implements StickyAdapter.TypeView<T> {

    @Override public void bindHeader(T item, View header) {
        HeaderView view = (HeaderView) header.getTag();
        view.hide();
    }
}
