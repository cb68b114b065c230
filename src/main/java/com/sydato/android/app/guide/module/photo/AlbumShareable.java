/*
 * Builds an album's share text once, at construction: the share prompt, an email subject naming
 * the guide, and a link from the app host, guide id and album id, such as host/guide/5/album/12.
 * The fragment's album must already be set.
 */
package com.sydato.android.app.guide.module.photo;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.Sharer;

public class AlbumShareable implements Sharer.Shareable {
    
    private final String message;
    private final String title;
    private final String content;

    public AlbumShareable(AlbumFragment albumFragment) {
        message = albumFragment.getString(R.string.SHARE_ON);
        title = albumFragment.getString(R.string.SHARE_MESSAGE_ALBUM_EMAIL_SUBJECT, albumFragment.getGuide().getName());
        content = "http://" + albumFragment.getString(R.string.app_host_http) + "/guide/" + albumFragment.getGuide().getGuideId() + "/album/" + albumFragment.album.id;
    }

    @Override
    public String getShareMessage() {
        return message;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }
}
