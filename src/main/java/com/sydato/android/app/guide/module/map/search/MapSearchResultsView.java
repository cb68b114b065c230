/*
 * Runs a map search across events, each POI category and locations, and fills one
 * MultipleChoiceView with a section per query that returns rows. The view is cleared first, so
 * each search replaces the last one. Sections are added in a fixed order: Events, then POI
 * categories in loadAll order, then Locations. A cursor with rows is handed to its section data,
 * and an empty one is closed at once.
 */
package com.sydato.android.app.guide.module.map.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import com.sydato.android.app.choice.MultipleChoiceView;
import com.sydato.android.database.GuideDatabase;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuidePoiCategory;
import com.sydato.android.guide.GuidePoiCategoryDao;

public class MapSearchResultsView {

    /**
     * Starts the search. Previous searches are overwritten.
     *
     * @param query search
     */
    public void search(String query, Guide guide) {
        try {
            searchInternal(query, guide);
        } catch (SQLiteException e) {
            Log.e("Guidebook", e.getMessage());
        }
    }

    /**
     * Links the results dropdown to the text field typed into, via the choice view.
     */
    public void attach(final AutoCompleteTextView autoCompleteTextView) {
        multipleChoiceView.attach(autoCompleteTextView);
    }

    public MapSearchResultsView(GuideDatabase db, Context context) {
        this.db = db;
        this.multipleChoiceView = new MultipleChoiceView<>(context);
        this.categoryDao = db.getSession().getGuidePoiCategoryDao();
    }

    private void searchInternal(final String query, final Guide guide) {
        // Cleared before the queries run, so an empty query result leaves no stale sections
        // behind.
        multipleChoiceView.clear();

        Cursor c;

        c = db.queryMapEventNames(query, guide);
        if (c.getCount() > 0) {
            multipleChoiceView.addSection(
                    "Events",
                    new EventSectionData(c, guide));
        } else {
            c.close();
        }

        // One query per category, so the number of database round trips grows with the category
        // count.
        for (GuidePoiCategory category : categoryDao.loadAll()) {
            c = db.queryMapPoiCategory(query, category.getId());
            if (c.getCount() > 0) {
                multipleChoiceView.addSection(
                        category.getName(),
                        new PoiSectionData(c));
            } else {
                c.close();
            }
        }

        c = db.queryMapLocations(query);
        if (c.getCount() > 0) {
            multipleChoiceView.addSection(
                    "Locations",
                    new LocationSectionData(c));
        } else {
            c.close();
        }
    }

    private final GuideDatabase db;
    private final MultipleChoiceView<MapSearchDataItem> multipleChoiceView;
    private final GuidePoiCategoryDao categoryDao;

}
