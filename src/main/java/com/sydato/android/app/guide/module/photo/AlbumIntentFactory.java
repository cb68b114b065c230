/*
 * Builds the intent that opens AlbumActivity for a guide URI, adding a serialized Album made from
 * the URI's guide id and an album id. The album id comes from the URI's "album" parameter or,
 * failing that, from the base intent's string extra with the same key. The Album starts with -1,
 * meaning no preselected photo.
 */
package com.sydato.android.app.guide.module.photo;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.urilauncher.gb.guide.GuideUri;
import com.sydato.android.app.urilauncher.gb.guide.intentfactory.NewIntentFactory;

public class AlbumIntentFactory extends NewIntentFactory {

    private static final String KEY_ALBUM_ID = "album";

    private static Album fromUri(GuideUri uri, Intent originalIntent) {
        final String albumId;
        if (uri.parameters.hasKey(KEY_ALBUM_ID)) {
            albumId = uri.parameters.get(KEY_ALBUM_ID);
        } else {
            albumId = originalIntent.getStringExtra(KEY_ALBUM_ID);
        }
        int guideId = uri.guideId;
        // Throws NumberFormatException when the id is absent or not numeric; "12" parses to 12.
        return new Album(Long.parseLong(albumId), guideId, -1);
    }

    @Override
    protected String getIdString() {
        return KEY_ALBUM_ID;
    }

    @Override
    protected boolean castIdToString() {
        return true;
    }

    @Override
    public Intent createBaseIntent(GuideUri uri, Context context) {
        Intent intent = super.createBaseIntent(uri, context);
        // Built from the finished base intent so its "album" extra can serve when the URI lacks
        // the parameter.
        Album album = fromUri(uri, intent);
        album.toExtras(intent);
        return intent;
    }

    public AlbumIntentFactory() {
        super(AlbumActivity.class);
    }
}
