/*
 * Hosts an AlbumFragment whose arguments are a copy of the launching intent's extras.
 */
package com.sydato.android.app.guide.module.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.app.guide.module.SingleFragmentModuleActivity;

public class AlbumActivity extends SingleFragmentModuleActivity {
    @Override
    protected Fragment makeFragment() {
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        return fragment;
    }
}
