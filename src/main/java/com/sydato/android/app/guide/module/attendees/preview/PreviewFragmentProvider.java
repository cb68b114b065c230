/*
 * Supplies a new PreviewFragment to the fragment resolver, with no arguments set here.
 */
package com.sydato.android.app.guide.module.attendees.preview;

import android.support.v4.app.Fragment;

import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

public class PreviewFragmentProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new PreviewFragment();
    }
}
