/*
 * Hosts a single WebFragment without a divider. makeFragment passes the launching intent's extras
 * to the fragment. When the intent has a data URI, it also adds that URI's encoded fragment (the
 * text after '#') under WebFragment.ENCODED_FRAGMENT as a fallback page source.
 */
package com.sydato.android.app.guide.module.web;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.Util;
import com.sydato.android.app.NoDividerSingleFragmentActivity;

public class WebActivity extends NoDividerSingleFragmentActivity {

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new WebFragment();
        Util.transferExtras(this, fragment);
        Uri data = getIntent().getData();
        if (data != null) {
            String encodedFragment = data.getEncodedFragment();
            Bundle bundle = fragment.getArguments();
            bundle.putString(WebFragment.ENCODED_FRAGMENT, encodedFragment);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

}
