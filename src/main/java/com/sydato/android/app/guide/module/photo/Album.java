/*
 * Serializable value naming a guide's photo album and the photo to preselect in it; it travels
 * between screens under one fixed key in bundles and intent extras.
 */
package com.sydato.android.app.guide.module.photo;

import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.app.guide.GuideParams;

import java.io.Serializable;

public class Album implements Serializable {

    public final long id;
    public final int guideId;
    /**
     * The only mutable field; AlbumFragment treats only values of 0 or more as a photo to open, so
     * -1 means no preselection.
     */
    public long selectedPhotoId;

    private static String KEY = "KEY_ALBUM";

    public static Album fromBundle(Bundle b) {
        return (Album) b.getSerializable(KEY);
    }

    public Bundle toBundle() {
        return toBundle(new Bundle());
    }

    public void toExtras(Intent intent) {
        intent.putExtra(KEY, this);
        // Besides the serialized album, the guide id is also written as GuideParams extras.
        new GuideParams(guideId).setAsExtras(intent);
    }

    public Bundle toBundle(Bundle b) {
        b.putSerializable(KEY, this);
        return b;
    }

    public Album(long id, int guideId, long selectedPhotoId) {
        this.id = id;
        this.guideId = guideId;
        this.selectedPhotoId = selectedPhotoId;
    }
}
