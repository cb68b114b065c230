/*
 * Plugs the event details screen into FragmentResolver: makeFragment returns a new EventFragment
 * on every call.
 */
package com.sydato.android.app.guide.module.details;

import android.support.v4.app.Fragment;

import com.sydato.android.app.guide.module.details.ui.EventFragment;
import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

public class EventProvider extends FragmentResolver.BaseProvider {

    @Override
    protected Fragment makeFragment() {
        return new EventFragment();
    }
}
