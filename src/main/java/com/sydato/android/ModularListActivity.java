/*
 * Base list screen that, on creation, looks up a guide summary through the intent's "prodIdent"
 * extra and keeps it for subclasses. A subclass sets its content view and then calls onCreated, so
 * that applyTheme receives the guide's theme. The database helper opens a reader for a product id
 * and ends the activity if opening throws.
 */
package com.sydato.android;

import android.app.ListActivity;
import android.database.SQLException;
import android.os.Bundle;

import com.sydato.android.database.GuidebookDBAdapter;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.xml.types.GuideSummary;
import com.sydato.android.xml.types.Theme;

/**
 * List screen of a guide, the ListActivity twin of ModularActivity. It loads the guide summary
 * named by the "prodIdent" extra.
 */
public class ModularListActivity extends ListActivity {

    public GuideSummary mGuideSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("prodIdent")) {
            // Without the extra, mGuideSummary stays null, and onCreated then skips theming.
            mGuideSummary = GuideSet.get().get(extras.getString("prodIdent")).getSummary();
        }
    }

    /**
     * Call once the content view is set: applies the guide's theme, if it has one.
     */
    public void onCreated() {
        // A themeId of 0 counts as no theme, so applyTheme is never called and the default look
        // stays.
        if (mGuideSummary != null && mGuideSummary.themeId != 0) {
            applyTheme(mGuideSummary.getTheme(this));
        }
    }

    /**
     * Empty hook. Subclasses override it to style their views.
     */
    public void applyTheme(Theme theme) {
    }

    /**
     * Opens the guide's database reader. If it cannot be opened the activity finishes; the
     * adapter is returned either way.
     */
    protected GuidebookDBAdapter openGuidebookDBAdapter(String productId) {
        GuidebookDBAdapter adapter = new GuidebookDBAdapter(this, productId);
        try {
            adapter.open();
        } catch (SQLException e) {
            // finish() only schedules the close; control returns here and the caller still
            // receives the unopened adapter.
            finish();
        }
        return adapter;
    }
}
