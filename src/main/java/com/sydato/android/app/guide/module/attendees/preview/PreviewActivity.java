/*
 * Hosts one PreviewFragment, handing it the launching intent's extras as its arguments.
 */
package com.sydato.android.app.guide.module.attendees.preview;

import android.support.v4.app.Fragment;

import com.sydato.android.app.guide.module.SingleFragmentModuleActivity;

public class PreviewActivity extends SingleFragmentModuleActivity {

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new PreviewFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
