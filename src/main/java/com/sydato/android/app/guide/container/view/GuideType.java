/*
 * Base for menu types tied to a guide: binding a header fills the HeaderView held in the header's
 * tag with this guide and makes it visible, and rows default to enabled.
 */
package com.sydato.android.app.guide.container.view;

import android.view.View;

import com.sydato.android.app.guide.StickyAdapter;
import com.sydato.android.guide.Guide;

public abstract class GuideType<T> implements StickyAdapter.TypeView<T> {

    protected final Guide guide;

    @Override public void bindHeader(T item, View header) {
        HeaderView view = (HeaderView) header.getTag();
        view.setGuide(guide);
        view.show();
    }

    @Override public boolean isEnabled() {
        return true;
    }

    protected GuideType(Guide guide) {
        this.guide = guide;
    }
}
