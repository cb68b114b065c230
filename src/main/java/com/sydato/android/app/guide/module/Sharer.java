/*
 * Builds a plain-text ACTION_SEND intent and starts it inside a chooser, so the user picks the
 * receiving app each time. The shareable's title becomes the subject, its content the body, and
 * its share message heads the chooser.
 */
package com.sydato.android.app.guide.module;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares text through the system chooser. The shareable gives the chooser title, the subject and
 * the body.
 */
public class Sharer {

    public interface Shareable {
        String getShareMessage();
        String getTitle();
        String getContent();
    }

    private final Activity activity;

    public Sharer(Activity activity) {
        this.activity = activity;
    }

    public void share(Shareable shareable) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareable.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareable.getContent());
        activity.startActivity(Intent.createChooser(intent, shareable.getShareMessage()));
    }
}
