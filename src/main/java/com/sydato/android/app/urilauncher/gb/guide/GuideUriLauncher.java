/*
 * Base class for launchers that open something inside one guide. validateInternal parses the
 * string once into a GuideUri. In standalone builds it then rejects other guides' ids, and then it
 * lets the subclass check the result. parseLaunchObject reuses that cached parse. getBaseIntent
 * either asks the subclass for the target Intent or, when the guide is not downloaded, opens
 * DownloadGuideActivity with the guide id and the original URI string.
 */
package com.sydato.android.app.urilauncher.gb.guide;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.R;
import com.sydato.android.app.guidepersistence.download.DownloadGuideActivity;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.app.urilauncher.gb.InternalUriLauncher;
import com.sydato.android.build.Build;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideSet;

public abstract class GuideUriLauncher extends InternalUriLauncher<GuideUri> {

    /**
     * Set by validateInternal. While it is still null, parseLaunchObject parses the string again.
     */
    private GuideUri uri;

    @Override
    public void validateInternal(String uri, Context context) {
        super.validateInternal(uri, context);
        this.uri = parseUri(uri, context);
        // Only standalone builds restrict the guide id. A URI without a guide id passes this
        // check.
        if(Build.isStandalone(context)) {
            validateStandalone(this.uri, context);
        }
        // Subclass checks run after this.uri is set. ModuleUriLauncher also records its module
        // here, which its getBaseIntentGuideExists later depends on.
        validateUri(this.uri);
    }

    // Falls back to downloading the guide when it is not available locally.
    @Override
    protected final Intent getBaseIntent(GuideUri uri, Context context) {
        return isGuideDownloaded(uri) ? getBaseIntentGuideExists(uri, context) : DownloadGuideActivity.makeIntent(uri.guideId, getUriString(), context);
    }

    protected boolean isGuideDownloaded(GuideUri uri) {
        int guideId = uri.guideId;
        // A null from GuideSet counts as not downloaded; a URI without a guide id looks up -1.
        Guide guide = GuideSet.get().getDownloadedWithId(guideId);
        return guide != null;
    }

    @Override
    protected GuideUri parseLaunchObject(String uri, Context context) {
        // When validation has not run, parse errors surface here as GuideUriParser.ParseException,
        // not wrapped as in parseUri.
        return this.uri == null ? new GuideUriParser(uri, context).parse() : this.uri;
    }

    protected GuideUriLauncher(String uri) {
        super(uri);
    }

    protected abstract void validateUri(GuideUri uri);

    protected abstract Intent getBaseIntentGuideExists(GuideUri uri, Context context);

    private static void validateStandalone(GuideUri uri, Context context) {
        if(uri.hasGuideId() && uri.guideId != context.getResources().getInteger(R.integer.standalone_guide_id)) {
            throw new UriLauncher.ValidationException("Standalone cannot launch uri to different guide.");
        }
    }

    /**
     * Turns the parser's ParseException into UriLauncher.ValidationException; other exceptions
     * pass through unchanged.
     */
    private static GuideUri parseUri(String uri, Context context) {
        GuideUri guideUri;
        try {
           guideUri = new GuideUriParser(uri, context).parse();
        } catch (GuideUriParser.ParseException e) {
            throw new UriLauncher.ValidationException(e);
        }
        return guideUri;
    }
}
