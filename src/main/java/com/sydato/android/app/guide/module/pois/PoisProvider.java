/*
 * Supplies a new PoisFragment whenever the fragment resolver asks this provider for one.
 */
package com.sydato.android.app.guide.module.pois;

import android.support.v4.app.Fragment;

import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

public class PoisProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new PoisFragment();
    }
}
