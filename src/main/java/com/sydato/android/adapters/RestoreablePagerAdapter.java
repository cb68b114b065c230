package com.sydato.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentPagerAdapter that can handle fragment restoration(e.g. on screen rotation)
 */
public abstract class RestoreablePagerAdapter extends FragmentPagerAdapter {
    /**
     * Page count is fixed at construction; getCount always returns it.
     */
    private final int size;

    private FragmentManager fm;
    /**
     * Map positions to tags
     */
    private final SparseArray<String> tags;




    public RestoreablePagerAdapter(int size, SparseArray<String> tags, FragmentManager fm) {
        super(fm);
        this.fm = fm;
        this.size = size;
        // A null map starts empty, so no position has a fragment until instantiateItem records its
        // tag.
        this.tags = tags == null? new SparseArray<String>() : tags;
    }

    /**
     * Returns the Fragment at position
     *
     * @param position the position of the fragment
     * @return the fragment or null not found
     */
    public Fragment getFragment(int position) {
        String tag = tags.get(position);
        // Fragments are found by tag through the FragmentManager rather than held directly, so a
        // re-attached fragment is found after restoration. A position never instantiated passes a
        // null tag.
        return fm.findFragmentByTag(tag);
    }

    /**
     * Determines if a fragment exists at the specified position.
     *
     * @param position the position
     * @return true if a fragment exists at the specified position, otherwise false
     */
    public boolean isFragmentCreated(int position) {
        return getFragment(position) != null;
    }

    /**
     * Returns a copy of the tags at the time it is called.
     */
    public SparseArray<String> getTags() {
        // Callers get a copy, so changing it does not change the positions this adapter tracks.
        return getTagsCopy();
    }

    private SparseArray<String> getTagsCopy() {
        //Copy the sparse array.
        SparseArray<String> copy = new SparseArray<String>();

        for (int i = 0; i < tags.size(); i++) {
            int key = tags.keyAt(i);
            copy.put(key, tags.get(key));
        }

        return copy;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //Save the fragment's tag, so that it can be restored later.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // This tag record is what getFragment relies on. Tags from getTags can be handed to a new
        // adapter's constructor to find these fragments again.
        tags.put(position, fragment.getTag());
        // Retaining the instance across configuration changes keeps the tag resolving to the same
        // fragment object.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public int getCount() {
        return size;
    }

}
