/*
 * Provides the base activity for guide module screens. When the build is not the normal one, it
 * shows the guide's own logo as the action bar icon. It also adds the guide id to the up intent so
 * the parent screen reopens the same guide.
 */
package com.sydato.android.app.guide.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.sydato.android.app.guide.GuideActivity;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.build.Build;

public class ModuleActivity extends GuideActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getGuide() is called here, so super.onCreate() must have loaded the guide before this
        // line runs.
        if (!Build.isNormal(this)) setGuideIcon();
    }

    @Override
    protected Intent getUpIntent() {
        Intent intent = super.getUpIntent();
        // Without these extras the parent activity would not know which guide to show.
        new GuideParams(getGuide().getGuideId()).setAsExtras(intent);
        return intent;
    }

    private void setGuideIcon() {
        // The logo bitmap is not checked for null before it is wrapped in a drawable.
        Bitmap logo = getGuide().getBundle().getBitmap("logo.png");
        getSupportActionBar().setIcon(new BitmapDrawable(getResources(), logo));
    }
}
