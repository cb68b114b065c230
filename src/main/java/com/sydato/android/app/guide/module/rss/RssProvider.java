/*
 * Gives FragmentResolver a new RssFragment for the rss module, created here with no arguments.
 */
package com.sydato.android.app.guide.module.rss;

import android.support.v4.app.Fragment;

import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

/**
 * Resolves the rss module to the feed fragment.
 */
public class RssProvider extends FragmentResolver.BaseProvider {
    @Override
    protected Fragment makeFragment() {
        return new RssFragment();
    }
}
