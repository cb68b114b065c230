/*
 * Supplies WebFragment to FragmentResolver's provider mechanism. make builds the fragment through
 * the base provider. It then copies the intent URI's encoded fragment into the arguments under
 * ENCODED_FRAGMENT, the same step WebActivity performs.
 */
package com.sydato.android.app.guide.module.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

public class WebProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new WebFragment();
    }

    @Override
    public Fragment make(Intent intent) {
        Fragment fragment = super.make(intent);
        Uri data = intent.getData();
        if (data != null) {
            String encodedFragment = data.getEncodedFragment();
            Bundle bundle = fragment.getArguments();
            bundle.putString(WebFragment.ENCODED_FRAGMENT, encodedFragment);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

}
