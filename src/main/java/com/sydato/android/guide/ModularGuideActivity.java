/*
 * Themes the activity and every view it inflates by the product identifier of the inherited
 * mGuideSummary, using an empty identifier while that summary is null.
 */
package com.sydato.android.guide;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.ModularActivity;
import com.sydato.android.theme.Theme;

public class ModularGuideActivity extends ModularActivity {

    @Override
    public void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Theme.apply(this, mGuideSummary == null ? "" : mGuideSummary.productIdentifier);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The parent and context are ignored; views are built with the activity's own layout
        // inflater.
        return Theme.createThemedView(name, attrs, getLayoutInflater(), mGuideSummary == null ? "" : mGuideSummary.productIdentifier);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Same delegation as the four-argument overload, so views inflated with or without a
        // parent are themed the same way.
        return Theme.createThemedView(name, attrs, getLayoutInflater(), mGuideSummary == null ? "" : mGuideSummary.productIdentifier);
    }

}
