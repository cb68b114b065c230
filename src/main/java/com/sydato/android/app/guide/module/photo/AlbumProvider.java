/*
 * Supplies a new AlbumFragment each time the fragment resolver asks this provider for one.
 */
package com.sydato.android.app.guide.module.photo;

import android.support.v4.app.Fragment;

import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

public class AlbumProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new AlbumFragment();
    }
}
