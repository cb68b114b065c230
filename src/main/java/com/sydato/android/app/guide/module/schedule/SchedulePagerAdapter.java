/*
 * Keeps its own copy of the dates. Each page is built fresh with the parent fragment's arguments
 * plus a "date" entry, which ScheduleFragment reads in init.
 */
package com.sydato.android.app.guide.module.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Provides {@link Fragment} for each schedule day.
 */
public class SchedulePagerAdapter extends FragmentStatePagerAdapter {
    private final Bundle baseParams;
    private final List<LocalDate> dates = new ArrayList<LocalDate>();

    public SchedulePagerAdapter(Fragment parent) {
        super(parent.getChildFragmentManager());
        // The shared base arguments; getItem copies them for each page so that no page writes its
        // date into them.
        baseParams = parent.getArguments();
    }

    public void setDates(List<LocalDate> dates) {
        this.dates.clear();
        this.dates.addAll(dates);
        // Must follow the copy so the pager re-reads getCount and its pages.
        notifyDataSetChanged();
    }

    public int indexOf(LocalDate date) {
        return dates.indexOf(date);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new ScheduleFragment();
        // Copying the Bundle keeps each page's "date" separate from the shared base arguments.
        Bundle parameters = new Bundle(baseParams);
        parameters.putSerializable("date", dates.get(position));
        fragment.setArguments(parameters);
        return fragment;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

}
