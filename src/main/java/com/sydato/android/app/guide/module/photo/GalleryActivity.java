/*
 * Hosts a GalleryFragment that receives the launching intent's extras; start builds that intent
 * from the album id, the guide id and an optional starting index.
 */
package com.sydato.android.app.guide.module.photo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydato.android.app.SingleFragmentActivity;

public class GalleryActivity extends SingleFragmentActivity {
    @Override
    protected Fragment makeFragment() {
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setArguments(getIntent().getExtras());
        return galleryFragment;
    }

    public static void start(Integer index, long albumId, int guideId, Context context) {
        Intent intent = new Intent(context, GalleryActivity.class);
        // A null index leaves out the "index" extra instead of storing a null.
        if (index != null) {
            intent.putExtra("index", index);
        }
        intent.putExtra("albumId", albumId);
        intent.putExtra("guideId", guideId);
        context.startActivity(intent);
    }
}
