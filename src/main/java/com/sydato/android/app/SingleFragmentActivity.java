/*
 * Sets the content layout from getLayout and places one fragment from makeFragment into the
 * container view, which the chosen layout must contain.
 */
package com.sydato.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sydato.android.R;

/**
 * A convenience base class for an activity that hosts only one fragment at a time
 */
public abstract class SingleFragmentActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        // After a restart the fragment manager restores the earlier fragment, so a new one is made
        // only when the container is empty; otherwise two fragments would be stacked.
        ensureFragment();
    }

    /**
     * Subclasses override this to use another frame layout, such as the dividerless one.
     */
    protected int getLayout() {
        return R.layout.activity_frame;
    }

    private void ensureFragment() {
        final FragmentManager fm = getSupportFragmentManager();

        if (!isFragmentAdded(fm)) {
            addFragment(fm);
        }
    }

    private boolean isFragmentAdded(FragmentManager fm) {
        return fm.findFragmentById(R.id.container) != null;
    }

    protected abstract Fragment makeFragment();

    private void addFragment(FragmentManager fm) {
        final Fragment frag = makeFragment();

        fm.beginTransaction().replace(R.id.container, frag).commit();
    }

}
