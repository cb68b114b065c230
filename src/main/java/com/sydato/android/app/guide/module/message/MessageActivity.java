/*
 * Screen for one message. The base activity shows the fragment from makeFragment, which receives
 * this activity's extras, including the id, as its arguments.
 */
package com.sydato.android.app.guide.module.message;

import android.support.v4.app.Fragment;

import com.sydato.android.Util;
import com.sydato.android.app.guide.module.SingleFragmentModuleActivity;

/**
 * Hosts one MessageFragment for the message named by the "id" extra.
 */
public class MessageActivity extends SingleFragmentModuleActivity {

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new MessageFragment();
        Util.transferExtras(this, fragment);
        return fragment;
    }
}
