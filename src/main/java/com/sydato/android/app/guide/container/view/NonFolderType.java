/*
 * Row type for menu entries that are not folders. getTag builds a NonFolderItemView holder once
 * per new row, and bind fills that holder from the item each time the row is reused.
 */
package com.sydato.android.app.guide.container.view;

import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.guide.container.viewmodel.NonFolderItem;
import com.sydato.android.guide.Guide;

/**
 * Menu row for an entry that opens a module. Clicks do nothing here; MenuAdapter subclasses this
 * type to forward them.
 */
public class NonFolderType extends GuideType<NonFolderItem> {

    @Override public int getResource() {
        return R.layout.item_container_menu_nonfolderitem;
    }

    @Override public void bind(NonFolderItem item, View view) {
        NonFolderItemView itemView = (NonFolderItemView) view.getTag();
        itemView.setName(item.getName());
        itemView.setIcon(item.getIcon());
        itemView.setSelected(item.isSelected());
    }

    @Override public Object getTag(View view) {
        // The holder receives the guide's bundle along with the row view.
        return new NonFolderItemView(view, guide.getBundle());
    }

    @Override public void onClick(NonFolderItem model, View view) {
        // no-op
    }

    public NonFolderType(Guide guide) {
        super(guide);
    }
}
