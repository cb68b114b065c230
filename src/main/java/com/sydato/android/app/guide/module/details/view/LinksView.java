/*
 * Rebuilds the links section on each update. It clears the container and then inflates one
 * LinkCategoryView per category, in model order.
 */
package com.sydato.android.app.guide.module.details.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.app.guide.module.details.viewmodel.LinkCategory;
import com.sydato.android.app.guide.module.details.viewmodel.LinksViewModel;
import com.sydato.android.app.mvvm.SmartObserver;

public class LinksView implements SmartObserver<LinksViewModel> {

    private final ViewGroup container;
    private final LayoutInflater inflater;

    public LinksView(View container) {
        // The view passed in must be a ViewGroup, since category views are added to it.
        this.container = (ViewGroup) container;
        this.inflater = LayoutInflater.from(container.getContext());
    }

    @Override
    public void update(LinksViewModel data) {
        // Clearing first keeps categories from piling up across repeated updates.
        container.removeAllViews();

        for(LinkCategory category : data.getLinkCategories()) {
            LinkCategoryView categoryView = LinkCategoryView.inflate(inflater, container);
            categoryView.setCategory(category);
        }
    }
}
