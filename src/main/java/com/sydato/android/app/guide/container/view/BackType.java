/*
 * List type for the parent (back) row of the menu: it reuses NonFolderItemView, given the guide's
 * bundle so icons can come from bundle files, and fills in icon and name. Its click is a no-op
 * here; MenuAdapter's subclass forwards it to the menu listener.
 */
package com.sydato.android.app.guide.container.view;

import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.guide.container.viewmodel.BackItem;
import com.sydato.android.guide.Guide;

public class BackType extends GuideType<BackItem> {

    @Override public int getResource() {
        return R.layout.item_container_menu_parent;
    }

    @Override public void bind(BackItem item, View view) {
        NonFolderItemView itemView = (NonFolderItemView) view.getTag();
        itemView.setIcon(item.getIcon());
        itemView.setName(item.getName());
    }

    @Override public Object getTag(View view) {
        return new NonFolderItemView(view, guide.getBundle());
    }

    @Override public void onClick(BackItem model, View view) {
        // no-op
    }

    public BackType(Guide guide) {
        super(guide);
    }
}
