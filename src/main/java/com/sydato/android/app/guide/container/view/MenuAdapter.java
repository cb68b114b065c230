/*
 * Sticky-header list adapter for the guide menu: one account row with no header, then the guide's
 * menu items under the guide header. Each type id maps to a private subclass of a public type
 * class whose click hooks forward to the single Listener, and each forward is skipped while no
 * listener is set. setItems replaces the guide items, and createHeaderTag supplies the HeaderView
 * through which the types bind headers.
 */
package com.sydato.android.app.guide.container.view;

import android.content.Context;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.guide.StickyAdapter;
import com.sydato.android.app.guide.container.viewmodel.BackItem;
import com.sydato.android.app.guide.container.viewmodel.FolderItem;
import com.sydato.android.app.guide.container.viewmodel.MenuItem;
import com.sydato.android.app.guide.container.viewmodel.NonFolderItem;
import com.sydato.android.guide.Guide;

import java.util.List;

public class MenuAdapter extends StickyAdapter {

    public interface Listener {
        void onFolderClick(FolderItem item, Context context);
        void onNonFolderClick(NonFolderItem item, Context context);
        void onParentClick();
        void onAccountClick(Context context);
        void onConnectionsClick(Context context);
        void onCardsClick(Context context);
    }

    /**
     * Header flags passed as the third argument of add; a separate id space from the type ids
     * below even where the values match.
     */
    private static final int HEADER = 0;
    private static final int NOHEADER = 1;

    private static final int ACCOUNT = 0;
    private static final int FOLDER = 1;
    private static final int BACK = 2;
    private static final int NONFOLDER = 3;

    private Listener listener;

    /**
     * Folder is tested before back, so an item that is both maps to FOLDER; anything that is
     * neither is NONFOLDER.
     */
    private static int getType(MenuItem item) {
        return item.isFolder() ? FOLDER : item.isBackItem() ? BACK : NONFOLDER;
    }

    public void setItems(List<MenuItem> items) {
        // Only the three guide item type ids are passed, so the account row added in the
        // constructor is not among those cleared.
        clearTypes(FOLDER, NONFOLDER, BACK);

        for (MenuItem item : items) {
            add(item, getType(item), HEADER);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private boolean hasListener() {
        return listener != null;
    }

    /**
     * Shares the simple name of the public FolderType, so inside this adapter "new FolderType"
     * builds this subclass; the same holds for the three classes below.
     */
    private class FolderType extends com.sydato.android.app.guide.container.view.FolderType {
        @Override public void onClick(FolderItem model, View view) {
            if (hasListener()) {
                listener.onFolderClick(model, view.getContext());
            }
        }

        private FolderType(Guide guide) {
            super(guide);
        }
    }

    private class NonFolderType extends com.sydato.android.app.guide.container.view.NonFolderType {
        @Override public void onClick(NonFolderItem model, View view) {
            if (hasListener()) {
                listener.onNonFolderClick(model, view.getContext());
            }
        }

        private NonFolderType(Guide guide) {
            super(guide);
        }
    }

    private class BackType extends com.sydato.android.app.guide.container.view.BackType {
        @Override public void onClick(BackItem model, View view) {
            if (hasListener()) {
                listener.onParentClick();
            }
        }

        private BackType(Guide guide) {
            super(guide);
        }
    }

    private class AccountType extends com.sydato.android.app.guide.container.view.AccountType {
        @Override public void onAccountRowClicked(View view) {
            if (hasListener()) {
                listener.onAccountClick(view.getContext());
            }
        }
        @Override public void onConnectionRowClicked(View view) {
            if (hasListener()) {
                listener.onConnectionsClick(view.getContext());
            }
        }
        @Override public void onCardRowClicked(View view) {
            if (hasListener()) {
                listener.onCardsClick(view.getContext());
            }
        }
    }

    /**
     * Registers a type for each id before adding the account row, which sits under no header and
     * is bound from the CurrentUserState for this context.
     */
    public MenuAdapter(Guide guide, Context context) {
        super(R.layout.item_container_menu_header, context);
        addType(ACCOUNT, new AccountType());
        addType(FOLDER, new FolderType(guide));
        addType(NONFOLDER, new NonFolderType(guide));
        addType(BACK, new BackType(guide));
        add(CurrentUserState.getInstance(context), ACCOUNT, NOHEADER);
    }

    /**
     * Each header view gets a HeaderView holder, which GuideType.bindHeader reads back from the
     * tag.
     */
    @Override protected Object createHeaderTag(View headerView) {
        return new HeaderView(headerView);
    }
}
