/*
 * List adapter for a details screen. Each update swaps in the view model's item list and redraws
 * the list. Each item's view type picks both the layout to inflate and the observer that fills it,
 * and HeaderView fills the header row. Interaction-bar callbacks go through one fixed forwarding
 * listener to whichever DetailsView.Listener is current, so the listener can be set or replaced
 * after rows already exist.
 */
package com.sydato.android.app.guide.module.details.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.Details;
import com.sydato.android.app.guide.module.details.viewmodel.DetailsHeaderViewModel;
import com.sydato.android.app.guide.module.details.viewmodel.DetailsItemViewModel;
import com.sydato.android.app.guide.module.details.viewmodel.DetailsViewModel;
import com.sydato.android.app.mvvm.HeaderAdapter;
import com.sydato.android.app.mvvm.HeaderAdapterItemViewModel;
import com.sydato.android.app.mvvm.SmartObserver;

import java.util.ArrayList;
import java.util.List;

public class DetailsAdapter<T extends Details> extends HeaderAdapter<DetailsItemViewModel, DetailsHeaderViewModel> implements SmartObserver<DetailsViewModel<T>>, View.OnClickListener {

    /**
     * Starts empty so getCount returns 0 before the first update.
     */
    private List<DetailsItemViewModel> items = new ArrayList<>();
    private DetailsView.Listener listener;
    /**
     * Created once and shared by every interaction-bar row. It reads the listener field at call
     * time, so rows built before setListener still reach the listener.
     */
    private final InteractionBarView.Listener interactionBarViewListener = new InteractionBarView.Listener() {
        @Override
        public void onLocationClick(Context context) {
            // Calls that arrive while no listener is set are dropped.
            if (listener != null) listener.onLocationClick(context);
        }

        @Override
        public void onRate(int rating, Context context) {
            if (listener != null) listener.onRate(rating, context);
        }
    };

    public DetailsAdapter(Context context) {
        super(R.layout.view_details_header, context);
    }

    public void setListener(DetailsView.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void update(DetailsViewModel data) {
        // The view model's list is used as is, not copied, and the list is redrawn from it.
        items = data.items;
        notifyDataSetChanged();
    }

    @Override
    public SmartObserver<DetailsHeaderViewModel> createHeaderView(View view) {
        return new HeaderView(view);
    }

    @Override
    public HeaderAdapterItemViewModel<DetailsItemViewModel, DetailsHeaderViewModel> getItem(int position) {
        return items.get(position);
    }

    /**
     * Maps each of the six item types to its observer; a type not listed returns null. These cases
     * must stay in step with getItemViewTypeResource and getViewTypeCount.
     */
    @Override
    public SmartObserver createItemView(int itemViewType, View view) {
        SmartObserver smartObserver = null;
        switch (itemViewType) {
            case DetailsItemViewModel.TYPE_BANNER:
                smartObserver = new BannerView(view);
                break;
            case DetailsItemViewModel.TYPE_INTERACTION_BAR:
                smartObserver = initInteractionBarView(view);
                break;
            case DetailsItemViewModel.TYPE_DESCRIPTION:
                smartObserver = new DescriptionView(view);
                break;
            case DetailsItemViewModel.TYPE_INFO:
                smartObserver = new InfoView(view);
                break;
            case DetailsItemViewModel.TYPE_LINKS:
                smartObserver = new LinksView(view);
                break;
            // The last case needs no break.
            case DetailsItemViewModel.TYPE_NOT_USED:
                smartObserver = new EmptyRowView(view);
        }
        return smartObserver;
    }

    @Override
    public int getItemViewTypeResource(int itemViewType) {
        // Stays 0 for a type not listed below.
        int viewResource = 0;
        switch (itemViewType) {
            case DetailsItemViewModel.TYPE_BANNER:
                viewResource = R.layout.view_details_banner;
                break;
            case DetailsItemViewModel.TYPE_INTERACTION_BAR:
                viewResource = R.layout.view_details_interaction_bar;
                break;
            case DetailsItemViewModel.TYPE_DESCRIPTION:
                viewResource = R.layout.view_details_description;
                break;
            case DetailsItemViewModel.TYPE_INFO:
                viewResource = R.layout.view_details_info_bar;
                break;
            case DetailsItemViewModel.TYPE_LINKS:
                viewResource = R.layout.view_details_links;
                break;
            case DetailsItemViewModel.TYPE_NOT_USED:
                viewResource = R.layout.empty_row;
                break;
        }
        return viewResource;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the six item types the two switches above handle; adding a type means updating
        // this count and both switches.
        return 6;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private InteractionBarView initInteractionBarView(View view) {
        // The interaction bar is the only row type that gets the listener.
        InteractionBarView interactionBarView = new InteractionBarView(view);
        interactionBarView.setListener(interactionBarViewListener);
        return interactionBarView;
    }

    private static class HeaderView implements SmartObserver<DetailsHeaderViewModel> {

        private final View container;
        private final View background;
        private final TextView title;
        private final TextView subtitle;
        private final View keyline;

        @Override
        public void update(DetailsHeaderViewModel data) {
            // The container, background and keyline all follow the header's visible flag together.
            container.setVisibility(data.isVisible() ? View.VISIBLE : View.GONE);
            background.setVisibility(data.isVisible() ? View.VISIBLE : View.GONE);
            keyline.setVisibility(data.isVisible() ? View.VISIBLE : View.GONE);
            title.setText(data.getTitle());
            // The subtitle is hidden when it is null or empty; for example, "" hides it and
            // "Today" shows it.
            subtitle.setVisibility(!TextUtils.isEmpty( data.getSubtitle()) ? View.VISIBLE : View.GONE);
            subtitle.setText(data.getSubtitle());
        }

        private HeaderView(View view) {
            container = view.findViewById(R.id.container);
            background = view.findViewById(R.id.background);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            keyline = view.findViewById(R.id.keyline);
        }

    }

}
