/*
 * Pairs a row of filter tabs with a ViewPager that holds one BrowseFragment per filter of the
 * current CategoryItem. Selecting a tab moves the pager and selecting a page moves the tabs, each
 * only when they differ, so the two listeners don't keep triggering each other. setCategoryItem
 * swaps the item, gives existing fragments the new requests, rebuilds the tabs and forces the
 * pager to rebuild. refreshCurrent then shows the current page's fragment. It runs from a posted
 * runnable, from the pager listener's onScrollIdle, or, if the fragment did not yet exist, from
 * the adapter's next finishUpdate through refreshPending.
 */
package com.sydato.android.app.main.browse.category;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.main.browse.BrowseFragment;
import com.sydato.android.app.main.browse.CategoryItem;
import com.sydato.android.util.IdleScrollPagerListener;
import com.sydato.android.views.TabGroup;

public class FilterPager {

    private final View filterContainer;
    private final FilterTabs tabs;
    private final ViewPager viewPager;
    private final FragmentManager fm;
    private final Context context;
    private FilterAdapter adapter;
    private CategoryItem item;
    private boolean refreshPending;

    public FilterPager(View filterContainer, ViewPager viewPager, FragmentManager fm) {
        this.filterContainer = filterContainer;
        // The container must hold a FilterTabs with id tab_group, or this cast or the listener
        // call fails.
        this.tabs = (FilterTabs) filterContainer.findViewById(R.id.tab_group);
        this.viewPager = viewPager;
        this.fm = fm;
        this.context = viewPager.getContext();
        this.adapter = new FilterAdapter(fm);

        tabs.setOnTabSelectedListener(tabListener);
        // Keeps up to ten pages on each side of the current one alive, so their fragments stay in
        // the FragmentManager where getFragment can find them by tag.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setOnPageChangeListener(pagerListener);
        viewPager.setAdapter(adapter);
    }

    private final TabGroup.OnTabSelectedListener tabListener = new TabGroup.OnTabSelectedListener() {

        @Override
        public void onTabSelected(int position) {
            // The check stops a feedback loop: setCurrentItem fires onPageSelected, which would
            // select the tab again.
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position);
            }
        }
    };

    private final IdleScrollPagerListener pagerListener = new IdleScrollPagerListener() {

        @Override
        public void onPageSelected(int position) {
            if (tabs.getSelectedId() != position) {
                tabs.setSelectedId(position);
            }
        }

        @Override
        protected void onScrollIdle() {
            refreshCurrent();
        }
    };

    public void setCategoryItem(CategoryItem item) {
        this.item = item;
        // This must follow the assignment because setRequests reads the new item's filter count
        // and requests.
        adapter.setRequests();
        // Null or empty filters hide the tab row; setFilters also accepts null and just clears the
        // tabs.
        boolean hasFilters = item.filters != null && item.filters.size() > 0;
        filterContainer.setVisibility(hasFilters ? View.VISIBLE : View.GONE);
        tabs.setFilters(item.filters);
        // Posted so the adapter has usually created the current page's fragment before
        // refreshCurrent looks it up; if not, the refresh waits for the adapter's next finishUpdate.
        viewPager.post(refreshCurrent);
        adapter.notifyDataSetChanged();
    }

    private final Runnable refreshCurrent = new Runnable() {
        @Override
        public void run() {
            refreshCurrent();
        }
    };

    /**
     * Example: the current page is 2 but no fragment with its tag exists yet, so the flag is set
     * and finishUpdate retries after the pager adds it.
     */
    private void refreshCurrent() {
        int currentPosition = viewPager.getCurrentItem();
        BrowseFragment fragment = adapter.getFragment(currentPosition);
        if (fragment == null) {
            refreshPending = true;
            return;
        }
        refreshPending = false;
        // The refresh can fire several times from the runnable, scroll idle and finishUpdate, but
        // show runs only while the fragment does not report itself shown.
        if ( !fragment.isShown() ) {
            fragment.show();
        }
    }

    private class FilterAdapter extends FragmentPagerAdapter {

        private FilterAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            BrowseFragment fragment = new BrowseFragment();
            // item is non-null here, because getCount returns 0 until an item is set, so the pager
            // asks for no pages before that.
            fragment.setRequest(item.getRequest(position, context));
            return fragment;
        }

        @Override
        public int getCount() {
            return item == null ? 0 : item.getFilterCount();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Retries a deferred refresh once the pager has committed its fragment transactions,
            // by which point the current page's fragment exists.
            if (refreshPending) {
                refreshCurrent();
            }
        }

        private BrowseFragment getFragment(int position) {
            return (BrowseFragment) fm.findFragmentByTag(makeTag(position));
        }

        /**
         * Matches the tag FragmentPagerAdapter gives the fragments it adds, because getItemId is
         * not overridden and so equals the position. For example, position 3 gives
         * "android:switcher:" + pager id + ":3".
         */
        private String makeTag(int position) {
            return "android:switcher:" + viewPager.getId() + ":" + position;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged re-instantiate all pages.
            // FragmentPagerAdapter reattaches fragments it finds by tag and calls getItem only for
            // missing ones, which is why setRequests updates existing fragments directly.
            return POSITION_NONE;
        }

        private void setRequests() {
            for (int i = 0; i < getCount(); i++) {
                BrowseFragment fragment = getFragment(i);
                if (fragment != null) {
                    fragment.setRequest(item.getRequest(i, context));
                }
            }
        }
    }
}
