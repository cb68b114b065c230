package com.sydato.android;

import android.app.Activity;
import android.database.SQLException;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.bundle.GuideBundleFactory;
import com.sydato.android.database.GuidebookDBAdapter;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.xml.types.GuideSummary;
import com.sydato.android.xml.types.Theme;

/**
 * Base for guide screens. It loads the guide summary and bundle named by the "prodIdent" extra.
 */
public class ModularActivity extends Activity {

    public GuideSummary mGuideSummary;
    private GuideBundle guideBundle;
    protected int barCounter;
    protected Animation bar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// Without "prodIdent", both mGuideSummary and guideBundle stay null and onCreated
        	// applies no theme.
        	if (extras.containsKey("prodIdent")) {
	            mGuideSummary = GuideSet.get().get(extras.getString("prodIdent")).getSummary();
	            guideBundle = GuideBundleFactory.get(mGuideSummary.productIdentifier, this);
        	}
        }
    }

    public void onCreated() {
        if (mGuideSummary != null) {
            // A themeId of 0 means the guide has no theme, so applyTheme is not called.
            if (mGuideSummary.themeId != 0) {
            	Theme theme = mGuideSummary.getTheme(this);
                applyTheme(theme);
            }
        }
    }

    /**
     * Open DBAdapter
     * @param productId - Guide productIdentifier
     * @return GuidebookDBAdapter
     */
    protected GuidebookDBAdapter openGuidebookDBAdapter(String productId) {
    	GuidebookDBAdapter mAdapter = new GuidebookDBAdapter(this, productId);
        try {
        	mAdapter.open();
        }
        catch(SQLException e) {
        	// On SQLException the activity is finished, but the adapter is still returned, so
        	// callers receive it either way.
        	finish();
        }
        return mAdapter;
    }

    /**
     * Empty hook. Subclasses override it to style their views.
     */
    public void applyTheme(Theme theme) {
    }

    protected GuideBundle getGuideBundle() {
        return guideBundle;
    }

    /**
     * Function to set the UI elements needed for the animation
     * Should only be called once
     */
    protected void setHeaderAnimations() {
        barCounter = 0;
        bar = AnimationUtils.loadAnimation(this, R.anim.header_anim);
    }

    /**
     * Function runs the header animation and increments
     * barCounter each time it is called.
     */
    public void startLoadingAnimation() {
        if (bar == null) {
            setHeaderAnimations();
        }
        if (barCounter == 0) {
            // The layout must contain divider1 and divider2, because this method uses both without
            // a null check.
            LinearLayout l1 = (LinearLayout) findViewById(R.id.divider1);
            LinearLayout l2 = (LinearLayout) findViewById(R.id.divider2);
            for (int i = 0; i < l1.getChildCount(); i++) {
                l1.getChildAt(i).startAnimation(bar);
            }
            for (int i = 0; i < l2.getChildCount(); i++) {
                l2.getChildAt(i).startAnimation(bar);
            }
        }
        barCounter++;
    }

    /**
     * If barCounter <= 1, stops the animation and resets the UI;
     * then decrements barCounter if it is not already 0.
     *
     * Safe to call even if no animation has been run
     */
    public void stopLoadingAnimation() {
        if (barCounter <= 1) {
            // Get UI views
            LinearLayout l1 = (LinearLayout) findViewById(R.id.divider1);
            LinearLayout l2 = (LinearLayout) findViewById(R.id.divider2);
            // Without the divider views there is nothing to clear, so the counter is simply reset.
            if (l1 == null || l2 == null) {
                barCounter = 0;
                return;
            }

            // Loop through the UI views and clear animation
            for (int i = 0; i < l1.getChildCount(); i++) {
                l1.getChildAt(i).clearAnimation();
                l1.invalidate();
            }
            for (int i = 0; i < l2.getChildCount(); i++) {
                l2.getChildAt(i).clearAnimation();
                l2.invalidate();
            }
        }
        // The counter never goes below 0, so extra stop calls leave it at 0.
        if (barCounter != 0) {
            barCounter--;
        }
    }
}
