/*
 * Gives the fragment resolver a new CalendarFragment on each request, which lets calendar links
 * show in place instead of as a separate screen.
 */
package com.sydato.android.app.guide.module.calendar;

import android.support.v4.app.Fragment;

import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

/**
 * Resolves the calendar module to the calendar fragment.
 */
public class CalendarFragmentProvider extends FragmentResolver.BaseProvider {
    @Override
    protected Fragment makeFragment() {
        return new CalendarFragment();
    }
}
