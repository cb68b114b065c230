/*
 * Builds and updates the ordered list of item view models for one details screen. The constructor
 * creates the banner, lets the subclass insert top content, then adds the interaction bar,
 * description and links, so items holds them in that order. setDetails pushes one details object
 * into each item: banner image, shared header title and subtitle, description text, parsed link
 * categories and the rating flag. Subclasses supply the title, subtitle and top content, and may
 * override the description.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.Details;
import com.sydato.android.app.mvvm.SmartObservable;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.guide.Guide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class DetailsViewModel<T extends Details> extends SmartObservable<DetailsViewModel<T>> {
    public final ActionViewViewModel actionViewViewModel = new ActionViewViewModel();
    public final BannerViewModel bannerViewModel;
    public final InteractionBarViewModel interactionBarViewModel;
    public final DescriptionViewModel descriptionViewModel;
    public final LinksViewModel linksViewModel;

    /**
     * Backing list for the adapter. The constructor fixes its order, and that order decides the
     * row order on screen.
     */
    public final List<DetailsItemViewModel> items = new ArrayList<>();
    /**
     * One header shared by the interaction bar, description, links and any top content, so
     * updating it changes all those sections together.
     */
    public final HeaderViewModel headerViewModel = new HeaderViewModel();

    protected final Guide guide;
    protected final Context context;

    public DetailsViewModel(Guide guide, Context context) {
        bannerViewModel = initBanner(guide);

        // Runs before guide and context are assigned below, so subclass overrides must not read
        // those fields. Field initializers such as headerViewModel and items are already set at
        // this point.
        addTopContent();

        interactionBarViewModel = initInteractionBar(headerViewModel, guide);

        descriptionViewModel = initDescription(headerViewModel);

        linksViewModel = initLinks(headerViewModel);

        this.guide = guide;
        this.context = context;

        setData(this);
    }

    /**
     * Removes earlier observers before adding this one, so repeated calls replace the observer
     * instead of stacking them.
     */
    public void setObserver(SmartObserver<DetailsViewModel<T>> observer) {
        deleteObservers();
        addObserver(observer);
    }

    protected abstract void addTopContent();

    public void setDetails(T details) {
        bannerViewModel.setDetails(details);

        headerViewModel.setDetails(details);

        descriptionViewModel.setDescription(getDescription(details));

        linksViewModel.setDetails(getCategories(details));

        interactionBarViewModel.setIsLocationAndRatingsUsed(details);
    }

    protected String getDescription(T details) {
        // Falls back to a localized placeholder when the description is null or empty. details
        // must be non-null here.
        return TextUtils.isEmpty(details.getDescription()) ? context.getString(R.string.NO_DESC_PROVIDED) : details.getDescription();
    }

    private class HeaderViewModel extends DetailsHeaderViewModel {
        public HeaderViewModel() {
            super(1);
        }

        public void setDetails(T details) {
            // Calls the outer class's abstract hooks, so each subclass controls the header text.
            setTitle(DetailsViewModel.this.getTitle(details));
            setSubtitle(DetailsViewModel.this.getSubtitle(details));
            setVisible(true);
        }
    }

    protected abstract String getTitle(T details);

    protected abstract String getSubtitle(T details);

    protected BannerViewModel initBanner(Guide guide) {
        BannerViewModel viewModel = new BannerViewModel(guide);
        items.add(viewModel);
        return viewModel;
    }

    protected InteractionBarViewModel initInteractionBar(HeaderViewModel headerViewModel, Guide guide) {
        InteractionBarViewModel viewModel = new InteractionBarViewModel(headerViewModel, guide);
        items.add(viewModel);
        return viewModel;
    }

    protected DescriptionViewModel initDescription(HeaderViewModel headerViewModel) {
        DescriptionViewModel descriptionViewModel = new DescriptionViewModel(headerViewModel);
        items.add(descriptionViewModel);
        return descriptionViewModel;
    }

    /**
     * Null details and malformed link JSON both yield an empty list, so the links item is cleared
     * instead of keeping old categories.
     */
    private List<LinkCategory> getCategories(T details) {
        List<LinkCategory> categories;
        try {
            categories = details == null ? Collections.<LinkCategory>emptyList() : LinkCategory.parseList(new JSONArray(details.getLinkString()), guide.getBundle(), context);
        } catch (JSONException e) {
            e.printStackTrace();
            categories = Collections.emptyList();
        }
        return categories;
    }

    private LinksViewModel initLinks(HeaderViewModel headerViewModel) {
        LinksViewModel viewModel = new LinksViewModel(headerViewModel);
        items.add(viewModel);
        return viewModel;
    }

}
