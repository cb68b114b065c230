/*
 * Hosts one fragment in the guide container layout. Subclasses supply the fragment through
 * makeFragment(). The fragment is only created when the container is empty, and the action bar
 * gets up navigation.
 */
package com.sydato.android.app.guide.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sydato.android.R;

public abstract class SingleFragmentModuleActivity extends ModuleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ensureFragment();
        initActionBar();
    }

    private void ensureFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the earlier fragment into the
        // container. This check stops a second instance being created over it.
        if(!isFragmentAdded(fm)) {
            addFragment(fm);
        }
    }

    private boolean isFragmentAdded(FragmentManager fm) {
        return fm.findFragmentById(R.id.container) != null;
    }

    private void addFragment(FragmentManager fm) {
        Fragment fragment = makeFragment();
        fm
            .beginTransaction()
            .replace(R.id.container, fragment)
            .commit();
    }

    /**
     * This is called at most once per fresh container, so each call should return a new fragment.
     */
    protected abstract Fragment makeFragment();

    protected void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
