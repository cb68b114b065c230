/*
 * Hosts the POI list fragment and shows an optional title taken from the launching intent. It
 * creates the fragment only when the container is empty. The fragment receives a copy of the
 * intent extras plus the guide's product identifier and guide id.
 */
package com.sydato.android.app.guide.module.pois;

import android.content.Context;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.ModuleNoSpinnerActivity;

public class PoisActivity extends ModuleNoSpinnerActivity {

    private PoisFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOrAddFragment();
        showTitle(getIntent().getExtras());
    }

    private void getOrAddFragment() {
        // After recreation the retained fragment is found again in the container, so a second one
        // is not added.
        fragment = (PoisFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new PoisFragment();
            Bundle bundle = new Bundle(getIntent().getExtras());
            bundle.putString("prodIdent", getGuide().getProductIdentifier());
            bundle.putInt("guideId", getGuide().getGuideId());
            
            fragment.setArguments(bundle);
            // Retaining the instance keeps the adapter across recreation, which lets the fragment
            // set up its views at once on resume.
            fragment.setRetainInstance(true);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    private void showTitle(Bundle extras) {

        // Without a "title" extra the action bar title is left unchanged.
        if (extras == null || !extras.containsKey("title")) {
            return;
        }
        
        getSupportActionBar().setTitle(extras.getString("title"));
        getSupportActionBar().setDisplayShowTitleEnabled(true);

    }

    public Context getContext() {
        return getApplicationContext();
    }
}
