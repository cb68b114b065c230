/*
 * List type for folder rows: bind reads the FolderItemView holder from the view's tag and sets
 * name, icon and selection color. Clicks are a no-op here; MenuAdapter's subclass forwards them to
 * its listener.
 */
package com.sydato.android.app.guide.container.view;

import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.guide.container.viewmodel.FolderItem;
import com.sydato.android.guide.Guide;

public class FolderType extends GuideType<FolderItem> {

    @Override public int getResource() {
        return R.layout.item_container_menu_folderitem;
    }

    @Override public void bind(FolderItem folderItem, View view) {
        FolderItemView itemView = (FolderItemView) view.getTag();
        itemView.setName(folderItem.getName());
        itemView.setIcon(folderItem.getIcon());
        itemView.setSelected(folderItem.isSelected());
    }

    @Override public Object getTag(View view) {
        // The guide's bundle goes to the holder so icons not found as resources can be loaded from
        // bundle files.
        return new FolderItemView(view, guide.getBundle());
    }

    @Override public void onClick(FolderItem model, View view) {
        // no-op
    }

    public FolderType(Guide guide) {
        super(guide);
    }
}
