/*
 * Activity that hosts one OtherListFragment. start stores the guide id as intent extras through
 * GuideParams, and makeFragment hands those extras to the fragment as its arguments.
 */
package com.sydato.android.app.guide.module.attendees.full;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.module.SingleFragmentModuleActivity;

public class OtherListActivity extends SingleFragmentModuleActivity {

    public static void start(int guideId, Context context) {
        Intent intent = new Intent(context, OtherListActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        context.startActivity(intent);
    }

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new OtherListFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
