/*
 * Loads the points of interest of one category on a background thread and marks each one that
 * already has a task attached in either of the two task stores. It then posts the rank-sorted
 * result as a DBLoaded event. The Bundle supplies both the guide, through GuideParams, and the
 * query options, while the product identifier scopes the task lookup. Both task adapters are
 * opened before the loop and closed after it, so every lookup in isTaskAdded runs against open
 * stores.
 */
package com.sydato.android.app.guide.module.pois;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiDao;
import com.sydato.android.guide.TaskDBAdapter;
import com.sydato.android.guide.TaskDBAdapter_mys;
import com.sydato.android.xml.types.Attachment;
import com.sydato.android.xml.types.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBAsyncLoad extends AsyncTask<Void, Void, List<PoiItem>> {
    private Context context;
    private Bundle extras;
    private String productIdentifier;

    public DBAsyncLoad(Context context, Bundle extras, String productIdentifier) {
        // Keeps the application context rather than the caller's, so the running task holds no
        // reference to an activity that may be destroyed meanwhile.
        this.context = context.getApplicationContext();
        this.extras = extras;
        this.productIdentifier = productIdentifier;
    }

    @Override
    protected List<PoiItem> doInBackground(Void... params) {

        GuidePoiDao poiDao = new GuideParams(extras).getGuide().getDatabase().getSession()
                .getGuidePoiDao();

        List<GuidePoi> dbResultPoiList = new ArrayList<>(getPoiQuery().getAll(poiDao));

        TaskDBAdapter tAdapter = new TaskDBAdapter(context);
        TaskDBAdapter_mys tAdapterMys = new TaskDBAdapter_mys(context);
        tAdapter.open();
        tAdapterMys.open();

        List<PoiItem> list = new ArrayList<PoiItem>();
        for (GuidePoi poi : dbResultPoiList) {

            // Runs one lookup per POI in both stores, with the same product identifier for each.
            boolean isAdded = isTaskAdded(tAdapter, tAdapterMys, poi, productIdentifier);
            
            PoiItem poiItem = new PoiItem(poi.getId(), poi.getName(), poi.getLabel(),
                    poi.getAllowAdd(), isAdded, poi.getRank());

            list.add(poiItem);
            // The list is re-sorted after each add, so it is in rank order when the loop ends; an
            // empty query result yields an empty list.
            Collections.sort(list);
        }
        tAdapter.close();
        tAdapterMys.close();
        return list;
    }

    @Override
    protected void onPostExecute(List<PoiItem> list) {
        // Runs on the main thread and hands the list to event subscribers rather than to a
        // caller-held reference.
        new DBLoaded(list).post();
    }

    private PoiQuery getPoiQuery() {

        // "alphabetical" is stored as text and parsed, so a missing key gives null and
        // parseBoolean returns false; "category" is passed on as-is and may be null.
        return new PoiQuery(extras.getString("category"), Boolean.parseBoolean(extras.getString("alphabetical")));
    }

    private boolean isTaskAdded(TaskDBAdapter tAdapter, TaskDBAdapter_mys tAdapterMys, GuidePoi poi, String productIdentifier) {
        // Only POIs that allow adding are looked up; the rest report false without touching the
        // stores. A task in either store counts, matched by an "exhibitor" attachment carrying the
        // POI id.
        if (poi.getAllowAdd()) {
            Attachment att = new Attachment("exhibitor", String.valueOf(poi.getId()), "");
            Task task = tAdapter.findTaskWithMatchingAttachment(productIdentifier, att);
            Task task2 = tAdapterMys.findTaskWithMatchingAttachment(productIdentifier, att);
            
            if (task != null || task2 != null) {
                return true;
            }
        }
        return false;
    }
}
