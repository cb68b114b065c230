/*
 * Hosts the map module. It owns the MapActivityView chrome, swaps in a child MapFragment for
 * whichever map is chosen, and remembers the last map for each guide. On creation a map is taken
 * from the arguments or, failing that, from the saved preference. showLocation then either selects
 * a location in the current child or points the spinner at the map, and a spinner choice returns
 * through the view listener into setMap. While the view exists, search-result and region events
 * arrive over the default EventBus, and map requests for this guide are redirected to this
 * fragment.
 */
package com.sydato.android.app.guide.module.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.guide.GuideFragment;
import com.sydato.android.app.guide.module.Sharer;
import com.sydato.android.app.guide.module.map.search.EventSectionData;
import com.sydato.android.app.guide.module.map.search.LocationSectionData;
import com.sydato.android.app.guide.module.map.search.PoiSectionData;
import com.sydato.android.app.guide.module.map.view.RegionSelected;
import com.sydato.android.app.guide.module.map.view.RegionSelectionChanged;
import com.sydato.android.app.guide.module.map.view.RegionUnselected;
import com.sydato.android.guide.GuideMap;
import com.sydato.android.guide.GuideMapDao;

import de.greenrobot.event.EventBus;

public class MapContainerFragment extends GuideFragment {

    /**
     * -1 means no location is waiting. showLocation parks a location here when the map must change
     * first, and setMap passes it to the new MapFragment and then resets it.
     */
    private int pendingLocationId = -1;

    private MapActivityView view;

    private MapPreferences mapPreferences;

    private PinDropper pinDropper;

    private GuideMapDao mapDao;

    private MapFragment currentFragment;

    private GuideMap currentMap;

    /**
     * The fragment survives configuration changes, but onCreateView still rebuilds the view, DAO,
     * pin dropper and preferences each time.
     */
    public MapContainerFragment() {
        setRetainInstance(true);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventSectionData.ItemClick event) {
        view.closeSearch();
        pinDropper.pinEvent(event.item.eventId, getActivity());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PoiSectionData.ItemClick event) {
        view.closeSearch();
        pinDropper.pinPoi(event.item.poiId, getActivity());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LocationSectionData.ItemClick event) {
        view.closeSearch();
        pinDropper.pinLocation(event.item.getLocationId(), getActivity());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RegionSelected event) {
        // MapFragment posts region events with its own activity; only events whose matches check
        // accepts this activity update this screen.
        if (event.matches(getActivity())) {
            view.showSelection();
            view.setSelection(event);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RegionSelectionChanged event) {
        if (event.matches(getActivity())) {
            view.setSelection(event);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RegionUnselected event) {
        if (event.matches(getActivity())) {
            view.hideSelection();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_map, container, false);

        mapDao = session.getGuideMapDao();

        pinDropper = new PinDropper(getGuide());

        view = new MapActivityView(contentView, getGuide(), getSherlockActivity());
        view.setListener(new MapActivityView.Listener() {
            @Override
            public void onMapSelected(GuideMap map) {
                setMap(map);
            }
        });

        mapPreferences = new MapPreferences(getGuide().getGuideId(), getActivity());

        // A map id in the arguments takes priority; the saved preference is the fallback when none
        // was passed.
        if (!setSelectionFromIntent(getArguments())) {
            setSelectionFromPreferences();
        }

        // Registration comes after view and pinDropper exist, because the event handlers
        // dereference both.
        EventBus.getDefault().register(this);
        startHandleMapView();

        return contentView;

    }

    @Override
    public void onDestroyView() {
        // Unregistering the viewer and the bus before super stops late requests and events from
        // reaching a torn-down view.
        stopHandleMapView();
        pinDropper = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public boolean onBackPressed() {
        // Consumes the back press only when the child map had a selection to clear; otherwise
        // false lets normal back handling continue.
        if (currentFragment != null && currentFragment.clearSelection()) {
            view.hideSelection();
            return true;
        }
        return false;
    }

    private boolean setSelectionFromPreferences() {
        long mapId = mapPreferences.getMapPreference();
        if (mapId == -1) {
            return false;
        }
        // Passing -1 as the location switches to the saved map without selecting anything.
        showLocation(-1, mapId);
        return true;
    }

    private boolean setSelectionFromIntent(Bundle arguments) {
        MapParams params = new MapParams(arguments);

        long mapId = params.getMapId();
        if (mapId == -1) {
            return false;
        }
        // For example, arguments with map id 3 and location 12 lead to showLocation(12, 3).
        showLocation(params.getLocationId(), mapId);
        return true;
    }

    private void showLocation(int mapLocationId, long mapId) {
        if (mapId == -1) {
            return;
        }
        // An id with no matching row is ignored silently.
        GuideMap map = mapDao.load(mapId);
        if (map == null) {
            return;
        }
        // With map 3 already shown, showLocation(12, 3) selects location 12 in the current child.
        // showLocation(12, 5) parks 12 and points the spinner at map 5, and showLocation(-1, 3)
        // also goes through the spinner.
        if (currentMap != null && currentMap.equals(map) && mapLocationId != -1) {
            currentFragment.setSelectionFromLocationId(mapLocationId);
        } else {
            pendingLocationId = mapLocationId;
            view.setSpinnerItem(new MapSpinner.MapSpinnerItem(map));
        }
    }

    private void setMap(GuideMap map) {
        view.hideSelection();
        // The long id is narrowed to int for MapParams, and this constructor also looks up the
        // downloaded guide's root path.
        MapParams mapParams = new MapParams((int) map.getId().longValue(), getGuide().getGuideId());
        if (pendingLocationId != -1) {
            mapParams.setLocationId(pendingLocationId);
        }
        currentFragment = new MapFragment();
        currentFragment.setArguments(mapParams.toBundle());
        // The swap runs in a later main-thread message and uses whatever currentFragment holds at
        // that moment, so two quick setMap calls both install the newer fragment.
        new Handler(Looper.getMainLooper()).post(new SwitchMap());
        currentMap = map;
        // Saving the id here is what lets setSelectionFromPreferences restore this map next time.
        mapPreferences.saveMapPreference(currentMap.getId());
        pendingLocationId = -1;
    }

    private void startHandleMapView() {
        MapViewerFactory.setViewer(getGuide().getGuideId(), new ContainerMapViewer());
    }

    private void stopHandleMapView() {
        MapViewerFactory.removeViewer(getGuide().getGuideId());
    }

    @Override
    protected Sharer.Shareable getShareable() {
        return new MapShareable();
    }

    /**
     * Every message reads currentMap, so sharing assumes a map has already been set.
     */
    private class MapShareable implements Sharer.Shareable {

        @Override
        public String getShareMessage() {
            return getString(R.string.SHARE_MESSAGE_CHOOSER, getString(R.string.MAP_TITLE));
        }

        @Override
        public String getTitle() {
            return getString(R.string.SHARE_MESSAGE_MAP_EMAIL_SUBJECT, currentMap.getName(),
                    getGuide().getName());
        }

        @Override
        public String getContent() {
            return getString(R.string.SHARE_MESSAGE_MAP_EMAIL, currentMap.getName(),
                    getGuide().getName(), makeShareUrl());
        }

        private String makeShareUrl() {
            return String.format("http://%s/guide/%d/map/%d/", getString(R.string.app_host_http),
                    getGuide().getGuideId(), currentMap.getId());
        }

    }

    private class ContainerMapViewer implements MapViewer {

        @Override
        public void viewMap(MapParams params, Context context) {
            MapContainerFragment.this.showLocation(params.getLocationId(), params.getMapId());
            Intent mapActivity = new Intent(context, getActivity().getClass());
            params.setAsExtras(mapActivity);
            mapActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(mapActivity);
        }
    }


    private class SwitchMap implements Runnable {

        @Override
        public void run() {
            getChildFragmentManager().beginTransaction().
                    replace(R.id.fragment_container, currentFragment).commit();
        }
    }

}
