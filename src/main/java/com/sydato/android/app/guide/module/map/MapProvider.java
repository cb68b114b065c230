/*
 * Supplies a new MapContainerFragment whenever the FragmentResolver base provider asks for this
 * provider's fragment.
 */
package com.sydato.android.app.guide.module.map;

import android.support.v4.app.Fragment;

import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

public class MapProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new MapContainerFragment();
    }

}
