/*
 * Copies a guide archive stream into a zip file, unpacks it and loads the result as a Guide.
 * GuideSave holds the streams, the guide's identity and the zip path. GuideSaver runs the copy
 * through StreamCopier and turns its hooks into started, size and progress events. Any
 * GuideSaveError or CancelException deletes the guide's bundle directory, posts GuideSaveFailed
 * and is rethrown.
 */
package com.sydato.android.app.guidepersistence;

import android.content.Context;

import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.bundle.GuideBundleFactory;
import com.sydato.android.event.guide.download.GuideSaveComplete;
import com.sydato.android.event.guide.download.GuideSaveFailed;
import com.sydato.android.event.guide.download.GuideSaveProgress;
import com.sydato.android.event.guide.download.GuideSaveStarted;
import com.sydato.android.event.guide.download.GuideSizeReceived;
import com.sydato.android.guide.Guide;
import com.sydato.android.util.Zip;
import com.sydato.android.xml.types.GuideSummary;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class GuideSaver extends StreamCopier {

    private final GuideSave save;

    /**
     * Returns the loaded guide on success. Only GuideSaveError and CancelException get cleanup
     * here; other runtime exceptions pass through without the directory delete or the failure
     * event.
     */
    public Guide save(Context context) {
        try {
            return saveInternal(context);
        } catch (GuideSaveError e) {
            handleException(context, e);

            throw e;
        } catch (CancelException e) {
            handleException(context, e);

            throw e;
        }
    }

    public GuideSaver(GuideSave save) {
        super(save.copyInfo);
        this.save = save;
    }

    /**
     * Builds the Guide from the bundle and summary looked up by product identifier, so it must run
     * after the archive is unpacked.
     */
    protected Guide getSavedGuide(Context context) {
        GuideBundle bundle = GuideBundleFactory.get(save.guideInfo.productIdentifier, context);
        GuideSummary summary = new GuideSummary(save.guideInfo.productIdentifier, context);
        Guide guide = new Guide(bundle, summary);

        return guide;
    }

    @Override
    protected void onStarted(int size) {
        new GuideSaveStarted(
                save.guideInfo.productIdentifier,
                save.guideInfo.guideId,
                save.guideInfo.name
        ).post();

        // The size posted is copyInfo.size, the same value StreamCopier.copy passes in as size.
        new GuideSizeReceived(
                save.guideInfo.productIdentifier,
                save.copyInfo.size
        ).post();
    }

    /**
     * progress is the running count of bytes written so far, as reported by the copier's output
     * stream.
     */
    @Override
    protected void onProgress(int progress) {
        new GuideSaveProgress(save.guideInfo.productIdentifier, progress).post();
    }

    /**
     * Deleting the whole bundle directory removes anything partly written or unpacked before the
     * failure is announced.
     */
    private void handleException(Context context, RuntimeException e) {
        save.deleteDirectory(context);

        new GuideSaveFailed(save.guideInfo.productIdentifier, save.guideInfo.guideId).post();
    }

    private Guide saveInternal(Context context) {
        // The zip is deleted only after unzip succeeds; if unzip throws, the zip stays and the
        // handler in save deletes the bundle directory.
        copyWithCleanup(context);
        save.unzip();
        save.deleteZip();

        Guide guide = getSavedGuide(context);
        new GuideSaveComplete(guide).post();

        return guide;
    }

    /**
     * Turns a failed copy into GuideSaveError after deleting the directory and closing both
     * streams. save's handler then treats it like any other save error and runs its delete again,
     * which does nothing once the directory is gone.
     */
    private void copyWithCleanup(Context context) {
        try {
            copy();
        } catch (CopyFailedException e) {
            save.deleteDirectory(context);
            save.copyInfo.close();
            throw new GuideSaveError(e);
        }
    }

    public static class GuideInfo {

        public final String productIdentifier;
        public final int guideId;
        public final String name;
        public final boolean isPreview;

        public GuideInfo(String productIdentifier, int guideId, String name, boolean isPreview) {
            this.productIdentifier = productIdentifier;
            this.guideId = guideId;
            this.name = name;
            this.isPreview = isPreview;
        }

    }

    /**
     * zipFile is where the copy lands and is unpacked from; unzip, deleteZip and deleteDirectory
     * are private and reachable only from within GuideSaver.
     */
    public static class GuideSave {

        public final StreamCopier.CopyInfo copyInfo;
        public final GuideInfo guideInfo;
        private final File zipFile;

        public GuideSave(CopyInfo copyInfo, GuideInfo guideInfo, File zipFile) {
            this.copyInfo = copyInfo;
            this.guideInfo = guideInfo;
            this.zipFile = zipFile;
        }

        private void unzip() {
            try {
                Zip.unzip(zipFile.getAbsolutePath());
            } catch (IOException e) {
                throw new GuideSaveError("Unzip failed: "+ e.getMessage());
            }
        }

        private void deleteZip() {
            if (zipFile.exists()) {
                FileUtils.deleteQuietly(zipFile);
            }
        }

        private void deleteDirectory(Context context) {
            final File outputDirectory = GuideBundle.getGuideBundleRootDirectory(guideInfo.productIdentifier, context);

            if (outputDirectory.exists()) {
                FileUtils.deleteQuietly(outputDirectory);
            }
        }

    }

    public static class GuideSaveError extends RuntimeException {
        public GuideSaveError(Throwable throwable) {
            super(throwable);
        }

        public GuideSaveError(String detailMessage) {
            super(detailMessage);
        }
    }

}
