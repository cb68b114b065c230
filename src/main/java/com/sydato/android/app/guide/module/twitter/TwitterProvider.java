/*
 * Gives the guide's fragment resolver a new TwitterFragment on each request.
 */
package com.sydato.android.app.guide.module.twitter;

import android.support.v4.app.Fragment;

import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

public class TwitterProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new TwitterFragment();
    }

}
