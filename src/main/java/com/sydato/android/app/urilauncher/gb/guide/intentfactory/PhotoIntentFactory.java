/*
 * Opens AlbumActivity on one photo, passing the photo id, the guide id and the album id taken from
 * the segment before the last.
 */
package com.sydato.android.app.urilauncher.gb.guide.intentfactory;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.guide.module.photo.Album;
import com.sydato.android.app.guide.module.photo.AlbumActivity;
import com.sydato.android.app.urilauncher.gb.guide.GuideUri;

public class PhotoIntentFactory extends ProductIdentifierIntentFactory {

    public PhotoIntentFactory() {
        super(AlbumActivity.class);
    }

    /**
     * Returns -1 when there is only one segment or the parent segment has no id; for segments with
     * ids 5 then 12 it returns 5.
     */
    private static int getParentId(GuideUri gbUri) {

        int parentId = -1;

        int numSegments = gbUri.modules.length;

        if (numSegments >= 2) {
            GuideUri.Segment parentSegment = gbUri.modules[numSegments - 2];
            if (parentSegment.hasId()) {
                parentId = parentSegment.getId();
            }
        }

        return parentId;
    }

    @Override
    public Intent createBaseIntent(GuideUri gbUri, Context context) {
        Intent intent = super.createBaseIntent(gbUri, context);

        int parentId = getParentId(gbUri);
        int photoId = gbUri.modules[gbUri.modules.length-1].getId();
        Album album = new Album(parentId, gbUri.guideId, photoId);
        album.toExtras(intent);

        return intent;
    }

    @Override
    protected String getIdString() {
        // The inherited id extra therefore goes in as a String under photoId instead of id.
        return "photoId";
    }
}
