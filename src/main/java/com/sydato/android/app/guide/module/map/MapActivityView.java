/*
 * Builds and wires the map screen's chrome: the action bar with its title and custom search view,
 * a spinner holding every map of the guide, the region selection panel and the footer. Child views
 * report back through private listener fields. The footer's search button opens the search, the
 * search view toggles the footer's search button and the action bar's custom view, and a tapped
 * selection opens itself for this guide. A map chosen in the spinner is passed on to the single
 * Listener set by the owner.
 */
package com.sydato.android.app.guide.module.map;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.sydato.android.R;
import com.sydato.android.app.guide.module.map.search.MapSearchView;
import com.sydato.android.app.guide.module.map.view.RegionSelection;
import com.sydato.android.app.guide.module.map.view.RegionSelectionEvent;
import com.sydato.android.database.GuideDatabase;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideMap;
import com.sydato.android.guide.GuideMapDao;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.views.HeaderSpinner;

import java.util.List;

public class MapActivityView {

    public interface Listener {

        void onMapSelected(GuideMap map);

    }

    private final Context context;

    private final MapSpinner mapSpinner;

    private final SelectionView selectionView;

    private final FooterView footerView;

    private final ActionBar actionBar;

    private final MapSearchView searchView;

    private Listener listener;

    private final DaoSession session;

    private final GuideMapDao mapDao;

    private final int guideId;

    /**
     * Field order matters here: session must be set before initActionBar, because the title query
     * in getModuleName reads it. mapDao must exist before initMapSpinner loads the maps, and
     * actionBar must be assigned before initSearchView reads its custom view.
     */
    public MapActivityView(View view, Guide guide, SherlockFragmentActivity container) {
        GuideDatabase db = guide.getDatabase();
        context = container;
        session = db.getSession();
        mapDao = session.getGuideMapDao();

        actionBar = initActionBar(container);

        mapSpinner = initMapSpinner(view);

        selectionView = initSelectionView(view);

        footerView = initFooterView(view);

        searchView = initSearchView(guide, db);

        guideId = guide.getGuideId();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void openSearch() {
        // The custom search view is shown only while searching; searchListener.onClose turns it
        // off again.
        actionBar.setDisplayShowCustomEnabled(true);
        searchView.open();
    }

    public boolean closeSearch() {
        // Returns true only when an open search was actually closed, so callers can treat a back
        // press as consumed.
        if (searchView.isOpen()) {
            searchView.close();
            return true;
        } else {
            return false;
        }
    }

    public void setSelection(RegionSelectionEvent region) {
        selectionView.setSelection(region);
    }

    public void showSelection() {
        selectionView.show();
    }

    public void hideSelection() {
        selectionView.hide();
    }

    //TODO moderate: setting spinner in onCreate?
    public void setSpinnerItem(MapSpinner.MapSpinnerItem item) {
        mapSpinner.setSelectedItem(item);
    }

    private ActionBar initActionBar(SherlockFragmentActivity container) {
        ActionBar actionBar = container.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getModuleName());
        // The root of this layout must be a MapSearchView, because initSearchView casts
        // getCustomView to that type.
        actionBar.setCustomView(R.layout.view_map_search);
        return actionBar;
    }

    private MapSpinner initMapSpinner(View view) {
        View spinnerContainer = view.findViewById(R.id.spinner_container);
        MapSpinner mapSpinner = new MapSpinner((IcsSpinner) spinnerContainer.findViewById(R.id.spinner));
        mapSpinner.setListener(spinnerListener);

        // Each stored map becomes one spinner item, in the order loadAll returns them; with no
        // maps in the table the spinner stays empty.
        List<GuideMap> maps = mapDao.loadAll();
        for (GuideMap map : maps) {
            mapSpinner.addItem(new MapSpinner.MapSpinnerItem(map));
        }
        return mapSpinner;
    }

    private SelectionView initSelectionView(View view) {
        View selectionContainer = view.findViewById(R.id.selection_view);
        SelectionView selectionView = new SelectionView(selectionContainer);
        selectionView.setListener(selectionListener);
        return selectionView;
    }

    private FooterView initFooterView(View view) {
        View footerContainer = view.findViewById(R.id.footer);
        FooterView footerView = new FooterView(footerContainer);
        footerView.setListener(footerListener);
        return footerView;
    }

    private MapSearchView initSearchView(Guide guide, GuideDatabase db) {
        // This works only because initActionBar has already set the custom view from the
        // view_map_search layout.
        MapSearchView mapSearchView = (MapSearchView) actionBar.getCustomView();
        mapSearchView.setGuide(guide);
        mapSearchView.setDatabase(db);
        mapSearchView.setListener(searchListener);
        return mapSearchView;
    }

    private final MapSearchView.Listener searchListener = new MapSearchView.Listener() {
        @Override
        public void onOpen() {
            footerView.hideSearch();
        }

        @Override
        public void onClose() {
            footerView.showSearch();
            // This undoes the setDisplayShowCustomEnabled(true) done in openSearch.
            actionBar.setDisplayShowCustomEnabled(false);
        }
    };

    private final SelectionView.Listener selectionListener = new SelectionView.Listener() {
        @Override
        public void onClick(RegionSelection selection) {
            // The guide id captured at construction and the activity context are what the
            // selection needs to open its target.
            selection.open(guideId, context);
        }
    };

    private final FooterView.Listener footerListener = new FooterView.Listener() {
        @Override
        public void onSearchClicked() {
            openSearch();
        }

        @Override
        public void onMyLocationClicked() {

        }

        @Override
        public void onHomeClicked() {

        }
    };

    private final HeaderSpinner.Listener<MapSpinner.MapSpinnerItem> spinnerListener = new HeaderSpinner.Listener<MapSpinner.MapSpinnerItem>() {
        @Override
        public void onItemClicked(MapSpinner.MapSpinnerItem item) {
            // A spinner choice made while no listener is set is dropped rather than queued.
            if (hasListener()) {
                listener.onMapSelected(item.getMap());
            }
        }
    };

    private boolean hasListener() {
        return listener != null;
    }

    private String getModuleName() {
        // The title comes from the menu item whose purpose is "Maps"; the result of unique() is
        // used directly, so the guide's data must contain exactly one such item.
        GuideMenuItemDao menuItemDao = session.getGuideMenuItemDao();
        GuideMenuItem mapsMenuItem = menuItemDao.queryBuilder()
                .where(GuideMenuItemDao.Properties.Purpose.eq("Maps"))
                .unique();
        return mapsMenuItem.getName();
    }
}
