package com.sydato.android.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

/**
 * A helper/utility fragment used to provide a unified {@link java.util.Map} to store values to persist between UI instances.
 */
public class StateFragment extends Fragment {

    private static final String TAG = "StateFragment";

    /**
     * Gets a {@link StateFragment} that is retained using {@link Fragment#setRetainInstance(boolean)}.
     * @param fm retrieve an existing instance from. Otherwise, creates a new retained.
     */
    public static StateFragment getInstance(FragmentManager fm) {
        StateFragment fragment = null;
        
        try {
            // A fragment with this tag but another class is ignored, and a new one is added.
            fragment = (StateFragment) fm.findFragmentByTag(TAG);
        } catch (ClassCastException e) {}

        if (fragment == null) {
            fragment = addNewFragment(fm);
        }
        
        return fragment;
    }

    private static StateFragment addNewFragment(FragmentManager fm) {
        StateFragment fragment = new StateFragment();

        // Retained, so the map and everything it references survive activity recreation.
        fragment.setRetainInstance(true);

        FragmentTransaction transaction = fm.beginTransaction();

        transaction.add(fragment, TAG);
        // commit runs later. Until then findFragmentByTag does not see this instance, so keep the
        // returned reference.
        transaction.commit();

        return fragment;
    }

    private HashMap<String, Object> state = new HashMap<String, Object>();

    public StateFragment() { }

    public boolean containsKey(String key) {
        return state.containsKey(key);
    }

    public void put(String key, Object value) {
        state.put(key, value);
    }

    public Object get(String key) {
        return state.get(key);
    }
}
