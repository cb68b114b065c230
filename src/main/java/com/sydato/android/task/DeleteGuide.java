/*
 * Removes a guide's downloaded bundle in a background task. Only when GuideBundle reports success
 * does it drop the guide from GuideSet and post GuideDeleted; otherwise the set is left as it was
 * and no event is posted.
 */
package com.sydato.android.task;

import android.content.Context;

import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.event.guide.GuideDeleted;
import com.sydato.android.guide.GuideSet;

/**
 * Deletes a downloaded guide's bundle and takes it out of the GuideSet.
 */
public class DeleteGuide extends Task<Boolean> {

    private final String productIdentifier;
    private final int guideId;
    private final Context context;

    public DeleteGuide(String productIdentifier, int guideId, Context context) {
        this.productIdentifier = productIdentifier;
        this.guideId = guideId;
        // Keeps the application context so the task holds no activity while it runs.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash use only productIdentifier, so two deletions of the same guide compare
        // equal whatever their guideId.
        return obj instanceof DeleteGuide
                && ((DeleteGuide) obj).productIdentifier.equals(productIdentifier);
    }

    @Override
    public int hashCode() {
        return productIdentifier.hashCode();
    }

    @Override
    protected Boolean execute() throws Cancelled {
        return GuideBundle.deleteGuide(productIdentifier, context);
    }

    @Override
    protected void onPostExecute() {
        if (getResult()) {
            // The set changes before the event is posted, so handlers already see the guide gone.
            GuideSet.get().remove(productIdentifier);
            GuideDeleted.post(productIdentifier);
        }
    }
}
