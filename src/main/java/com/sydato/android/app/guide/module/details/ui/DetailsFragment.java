/*
 * Base fragment for an item's details screen. On first attach it loads the item from the "id"
 * argument, builds a controller for it and syncs the controller's data. It then binds that
 * controller to each view it creates and unbinds it when the view is destroyed. Instances are
 * retained across configuration changes, so the controller and the item survive and the load runs
 * only once. It also builds share text and a share link from the item, the guide and the
 * subclass's type string.
 */
package com.sydato.android.app.guide.module.details.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.guide.GuideFragment;
import com.sydato.android.app.guide.module.Sharer;
import com.sydato.android.app.guide.module.details.Details;
import com.sydato.android.app.guide.module.details.controller.DetailsController;

public abstract class DetailsFragment<T extends Details, C extends DetailsController<T>> extends GuideFragment {

    protected C controller;
    protected T details; //Initialized in onAttach(). Not null if configuration changes.

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (controller == null) { //If controller isn't null, we're resuming from orientation change
            details = getDetails(getArguments());
            controller = createController(details);
            initFragment(controller);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        // The controller was created in onAttach, which runs before onCreateView, so it is
        // non-null here.
        controller.bind(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinds before the view goes away; the same controller is bound again to the next view
        // that onCreateView inflates.
        controller.unbind();
        super.onDestroyView();
    }

    @Override
    protected Sharer.Shareable getShareable() {
        // With no item, for example when there was no "id" argument, there is nothing to share and
        // null is returned.
        if (details == null) {
            return null;
        }
        return new Sharer.Shareable() {
            @Override
            public String getShareMessage() {
                return getString(R.string.SHARE_ON);
            }

            @Override
            public String getTitle() {
                return getString(R.string.SHARE_MESSAGE_POI_EMAIL_SUBJECT, details.getName(), getGuide().getName());
            }

            @Override
            public String getContent() {
                return getString(R.string.SHARE_MESSAGE_POI_EMAIL, details.getName(), getGuide().getName(), getShareUrl());
            }
        };
    }

    protected abstract String getType();

    protected abstract T getDetails(long id);

    protected abstract C createController(T details);

    protected void initFragment(C controller) {
        controller.syncDetails();
        controller.syncLocation();
        controller.syncRating();
        // Added state is synced only for items that allow adding, and never when no item was
        // loaded.
        if (details != null && details.getAllowAdd()) {
            controller.syncIsAdded();
        }
    }

    protected DetailsFragment() {
        // Keeps the instance, and with it the controller and details, across configuration
        // changes; this is what lets onAttach skip reloading.
        setRetainInstance(true);
    }

    private String getShareUrl() {
        // Builds guide/<guide id>/<type>/<item id>/ under the app's host; for example, guide 7,
        // type "poi" and item 42 give .../guide/7/poi/42/.
        return "http://" + getString(R.string.app_host_http) + "/guide/" + getGuide().getGuideId() + "/" + getType() + "/" + details.getId() + "/";
    }

    private T getDetails(Bundle extras) {
        T details = null;
        if (extras.containsKey("id")) {
            int id = extras.getInt("id");
            // Bundle.getInt returns 0 when the extra is stored as a string, so the string form is
            // parsed instead; for example, "42" becomes 42.
            if (id == 0) {
                id = Integer.parseInt(extras.getString("id"));
            }
            details = getDetails(id);
        }
        // Stays null when the arguments hold no "id".
        return details;
    }

}
