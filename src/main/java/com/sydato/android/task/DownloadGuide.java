/*
 * Downloads a guide bundle in a background task. onPreExecute puts a GuideDownloading entry into
 * GuideSet; execute then uses openSave to open the bundle URL and a temporary zip in the guide's
 * directory, and hands both to GuideSaver. An openSave failure posts GuideSaveFailed and yields
 * null, while GuideSaver errors and cancellation yield null without an event. Once openSave has
 * succeeded, copyInfo is closed on every path.
 */
package com.sydato.android.task;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.guidepersistence.Connection;
import com.sydato.android.app.guidepersistence.GuideSaver;
import com.sydato.android.app.guidepersistence.StreamCopier;
import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.event.guide.download.GuideSaveFailed;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideDownloading;
import com.sydato.android.guide.GuideSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * Downloads a guide's bundle zip from the service into <guides>/<productIdentifier>/ and
 * unpacks it there. While it runs the guide is in the GuideSet as a GuideDownloading.
 */
public class DownloadGuide extends Task<Guide> {

    private final String productIdentifier;
    private final int guideId;
    private final String name;
    private final Context context;

    public DownloadGuide(String productIdentifier, int guideId, String name, Context context) {
        this.productIdentifier = productIdentifier;
        this.guideId = guideId;
        this.name = name;
        this.context = context.getApplicationContext();
    }

    /**
     * The bundle zip of a guide on the service.
     */
    public static String getBundleUrl(String productIdentifier, Context context) {
        // Built from the serviceURL string resource; identifier abc gives
        // <serviceURL>/guides/abc/bundle.zip.
        return context.getString(R.string.serviceURL) + "/guides/" + productIdentifier + "/bundle.zip";
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash use only productIdentifier, so two downloads of the same guide compare
        // equal.
        return obj instanceof DownloadGuide
                && ((DownloadGuide) obj).productIdentifier.equals(productIdentifier);
    }

    @Override
    public int hashCode() {
        return productIdentifier.hashCode();
    }

    @Override
    protected void onPreExecute() {
        // Runs before execute, so the guide shows as downloading while the bundle is fetched.
        GuideSet.get().put(new GuideDownloading(productIdentifier, guideId, name));
    }

    /**
     * Opens the guide's bundle on the service and a zip file in the guide's directory to copy
     * it to. On failure the directory is removed again.
     */
    public static GuideSaver.GuideSave openSave(String productIdentifier, int guideId, String name, Context context) throws IOException {
        File root = GuideBundle.getGuideBundleRootDirectory(productIdentifier, context);
        try {
            Connection connection = new Connection(getBundleUrl(productIdentifier, context), context);
            InputStream in = connection.open();
            // The directory is created only after the connection has opened.
            root.mkdirs();
            // createTempFile picks a unique name that starts with "bundle" and ends in ".zip", so
            // each download gets its own file.
            File zipFile = File.createTempFile("bundle", ".zip", root);
            // The returned GuideSave holds the open input stream and the file output stream, and
            // the caller must close them through copyInfo.
            return new GuideSaver.GuideSave(
                    new StreamCopier.CopyInfo(in, new FileOutputStream(zipFile), connection.getSize()),
                    new GuideSaver.GuideInfo(productIdentifier, guideId, name, false),
                    zipFile);
        } catch (IOException e) {
            // On any IOException the whole guide directory is deleted, with whatever it held, and
            // the exception is rethrown.
            FileUtils.deleteQuietly(root);
            throw e;
        }
    }

    @Override
    protected Guide execute() throws Cancelled {
        final GuideSaver.GuideSave save;
        try {
            save = openSave(productIdentifier, guideId, name, context);
        } catch (IOException e) {
            // Only an openSave failure posts this event.
            new GuideSaveFailed(productIdentifier, guideId).post();
            return null;
        }

        try {
            return new GuideSaver(save).save(context);
        } catch (GuideSaver.GuideSaveError e) {
            // A save error and a cancellation both end as a null result, with no event posted
            // here.
            return null;
        } catch (StreamCopier.CancelException e) {
            return null;
        } finally {
            // Runs after success, a save error or a cancellation alike.
            save.copyInfo.close();
        }
    }
}
