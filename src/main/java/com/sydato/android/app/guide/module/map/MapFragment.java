/*
 * Shows one map image with its tappable regions for a guide bundle. onCreate opens the guide
 * database under the bundle root and loads the map row. onViewCreated starts an AsyncTask that
 * decodes the image off the main thread, and onPostExecute adds one target per region before
 * attaching the view. A selection requested before the view is ready is kept in pendingSelection
 * and applied once it is. Region taps are turned into RegionSelected, RegionSelectionChanged and
 * RegionUnselected events, posted with this fragment's activity.
 */
package com.sydato.android.app.guide.module.map;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.guide.GuideFragment;
import com.sydato.android.app.guide.module.map.view.IndoorMapView;
import com.sydato.android.app.guide.module.map.view.MapView;
import com.sydato.android.app.guide.module.map.view.RegionSelected;
import com.sydato.android.app.guide.module.map.view.RegionSelectionChanged;
import com.sydato.android.app.guide.module.map.view.RegionUnselected;
import com.sydato.android.database.GuideDatabase;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideMap;
import com.sydato.android.guide.GuideMapDao;
import com.sydato.android.guide.GuideRegion;
import com.sydato.android.guide.GuideRegionDao;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class MapFragment extends GuideFragment {

    private View progressView;
    private InitMap initMap;
    private IndoorMapView mapView;
    private String rootPath;
    private GuideDatabase db;
    private DaoSession session;
    private GuideRegionDao regionDao;
    private GuideMapDao mapDao;
    private GuideMap map;
    private long mapId;
    private Guide guide;

    /**
     * Null means nothing is waiting; it is set only while mapView does not exist yet.
     */
    private List<GuideRegion> pendingSelection;

    public MapFragment() {
        setRetainInstance(true);
    }

    public void setSelectionFromLocationId(int locationId) {
        try {
            // The query filters by location id alone, so it selects every region with that
            // location id stored in this database.
            List<GuideRegion> regions = regionDao.queryBuilder()
                    .where(GuideRegionDao.Properties.LocationId.eq(locationId))
                    .list();
            setSelected(regions);
        } catch (SQLiteException e) {
            // A SQLite failure becomes an empty selection instead of propagating to the caller.
            setSelected(Collections.<GuideRegion>emptyList());
        }
    }

    private void setSelected(List<GuideRegion> regions) {
        // mapView is null until onPostExecute finishes, and again after onDestroyView.
        if (mapView == null) {
            pendingSelection = regions;
        } else {
            mapView.setSelection(regions);
        }
    }

    public boolean clearSelection() {
        // Returns false while no view exists, so the container does not consume the back press.
        return mapView != null ? mapView.clearSelection() : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MapParams params = new MapParams(getArguments());
        mapId = params.getMapId();
        guide = params.getGuide();
        rootPath = params.getRootPath();

        // The fragment opens its own GuideDatabase on guide.db in the params' root path;
        // onPostExecute checks db.isOpen before using it.
        db = new GuideDatabase(new File(rootPath, "guide.db").getAbsolutePath());
        session = db.getSession();
        mapDao = session.getGuideMapDao();
        regionDao = session.getGuideRegionDao();
        map = mapDao.loadByRowId(mapId);

        // This runs before any view exists, so the selection always lands in pendingSelection at
        // this point.
        if (params.hasLocationId()) {
            setSelectionFromLocationId(params.getLocationId());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressView = view.findViewById(R.id.progress);

        // An AsyncTask can execute only once, so each new view gets a fresh InitMap.
        initMap = new InitMap();
        initMap.execute();
    }

    @Override
    public void onDestroyView() {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a cancelled load
        // never attaches its view; recycle then frees an already shown map.
        initMap.cancel(true);
        if (mapView != null) {
            mapView.recycle();
            mapView = null;
        }
        super.onDestroyView();
    }

    private class InitMap extends AsyncTask<Void, Void, Void> {

        private final IndoorMapView map;

        public InitMap() {
            // The view is created on the main thread here, and mapListener is already initialized
            // because fragment fields are set before onViewCreated runs.
            map = new IndoorMapView(getActivity()) {{
                setListener(mapListener);
            }};
        }

        @Override
        protected void onPreExecute() {
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            setMapImageScaleIfNeeded(map);
            return null;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected void onPostExecute(Void aVoid) {
            // UI work is skipped if the task was cancelled or the database was closed in the
            // meantime.
            if (!isCancelled() && MapFragment.this.db.isOpen()) {
                progressView.setVisibility(View.GONE);

                map.display();
                map.initOverlays();


                List<GuideRegion> regions = getMapRegions();

                for (GuideRegion region : regions) {
                    map.addTarget(region, region.getLeft(), region.getTop(), region.getWidth(), region.getHeight());
                }

                // mapView is published only after every target is added, so a setSelected call
                // before this point still goes to pendingSelection.
                mapView = map;
                if (hasPendingSelection()) {
                    mapView.setSelection(pendingSelection);
                }

                ((ViewGroup) getView()).addView(map);
            }
        }

        /**
         * The loop ends only when a load succeeds. For example, if divisors 1 and 2 throw
         * BitmapTooLargeException and 4 works, the image loads at 4 after logging "downsampling:
         * 2" and "downsampling: 4".
         */
        private void setMapImageScaleIfNeeded(IndoorMapView map) {
            int scale = 1; // initial scale
            boolean success = false;
            while (!success) {
                // try to load the image with the current samplingRate, increment sampling rate by power of 2
                if (scale > 1) {
                    Log.i("MapFragment", "downsampling: " + scale);
                }
                success = setMapImage(map, scale);
                scale *= 2;
            }
        }

        // returns true if setting the map bitmap succeeded
        private boolean setMapImage(IndoorMapView map, int scaleDivisor) {
            boolean success = false;
            try {
                // MapFragment.this.map is the outer GuideMap row, as opposed to this task's own
                // map view field.
                String path = rootPath + "/" + MapFragment.this.map.getImage();
                final float imagePadding = 0;
                map.setBitmap(path, scaleDivisor, imagePadding);
                success = true;
            } catch (MapView.BitmapTooLargeException e) {
            }
            return success;
        }

        private List<GuideRegion> getMapRegions() {
            try {
                // Only regions of this map become targets; a SQLite error leaves the map with
                // none.
                return regionDao.queryBuilder()
                        .where(GuideRegionDao.Properties.MapId.eq(MapFragment.this.map.getId()))
                        .list();
            } catch (SQLiteException e) {
                return Collections.emptyList();
            }
        }
    }



    private boolean hasPendingSelection() {
        return pendingSelection != null;
    }

    /**
     * Each callback wraps the region with this fragment's session and activity so that
     * MapContainerFragment can match the event to its own activity.
     */
    private final MapView.Listener<GuideRegion> mapListener = new MapView.Listener<GuideRegion>() {
        @Override
        public void onSelected(GuideRegion value) {
            new RegionSelected(value, session, getActivity()).post();
        }

        @Override
        public void onSelectionChanged(GuideRegion value) {
            new RegionSelectionChanged(value, session, getActivity()).post();
        }

        @Override
        public void onUnselected() {
            new RegionUnselected(getActivity()).post();
        }

    };

}
