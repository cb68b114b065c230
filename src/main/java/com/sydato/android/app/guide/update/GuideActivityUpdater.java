/*
 * Starts guide updates from a guide screen. An explicit update always calls Updater.update(true).
 * An implicit one first registers an UpdateHandler for the guide id, then calls update(false) only
 * when no update is already running for that product identifier.
 */
package com.sydato.android.app.guide.update;

import android.content.Context;

import com.sydato.android.UpdateHandler;
import com.sydato.android.Updater;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.UpdateController;

public class GuideActivityUpdater {

    private final Context context;

    private final Guide guide;

    public void updateExplicit() {
        new Updater(guide, context).update(true);
    }

    public void updateImplicit() {
        UpdateController.setUpdateGuideHandler(new UpdateHandler(guide.getGuideId(), context));

        if (!UpdateController.isGuideUpdating(guide.getProductIdentifier())){
            new Updater(guide, context).update(false);
        }
    }

    public GuideActivityUpdater(Context context, Guide guide) {
        this.context = context;
        this.guide = guide;
    }

}
