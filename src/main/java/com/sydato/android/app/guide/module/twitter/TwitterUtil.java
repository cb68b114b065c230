package com.sydato.android.app.guide.module.twitter;

import android.net.Uri;

public class TwitterUtil {

    /**
     * hashTag goes into the "hash" parameter and should be given without the leading #.
     */
    public static String makeTwitterHashGbUrl(String guideId, String hashTag, String title) {
        return "gb://guide/" + guideId + "/twitter/?hash=" + Uri.encode(hashTag) + "&title=" + Uri.encode(title);
    }

    public static String makeTwitterMentionGbUrl(String guideId, String mention, String title) {
        return "gb://guide/" + guideId + "/twitter/?username=" + Uri.encode(mention) + "&title=" + Uri.encode(title);
    }

}
