/*
 * Hosts one details fragment in a single-fragment activity and sets the action bar title.
 * Subclasses choose the fragment, and the activity copies its intent extras onto that fragment so
 * the fragment can read the item id.
 */
package com.sydato.android.app.guide.module.details.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.app.guide.module.SingleFragmentModuleActivity;
import com.sydato.android.app.guide.module.details.Details;

public abstract class DetailsActivity<T extends Details> extends SingleFragmentModuleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle();
    }

    @Override
    protected Fragment makeFragment() {
        DetailsFragment fragment = getDetailsFragment();
        // The fragment reads its item id from these extras in onAttach, so the transfer has to
        // happen before the fragment is attached.
        Util.transferExtras(this, fragment);
        return fragment;
    }

    private void setTitle() {
        String title = getIntent().getStringExtra("title");
        // Uses the generic details title when the launching intent sent none.
        if (title == null) {
            title = getString(R.string.DETAILS);
        }
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    protected abstract DetailsFragment getDetailsFragment();

}
