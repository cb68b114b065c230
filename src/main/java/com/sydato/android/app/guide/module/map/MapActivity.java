/*
 * Supplies the only fragment this module activity shows: a MapContainerFragment that receives this
 * activity's extras through Util.transferExtras.
 */
package com.sydato.android.app.guide.module.map;

import android.support.v4.app.Fragment;

import com.sydato.android.Util;
import com.sydato.android.app.guide.module.SingleFragmentModuleActivity;

public class MapActivity extends SingleFragmentModuleActivity {


    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new MapContainerFragment();
        Util.transferExtras(this, fragment);
        return fragment;
    }
}
