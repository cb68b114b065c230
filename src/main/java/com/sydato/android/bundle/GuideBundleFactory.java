/*
 * Creates guide bundles on disk from zip archives and returns a GuideBundle or an
 * InvalidGuideBundle. createFromAssets opens <productIdentifier>.zip from the APK assets and
 * passes it to createFromZipFile. That method copies the stream into a temporary file inside the
 * guide's root directory, posting a GuideSaveProgress event after each write. It then unzips the
 * file with Zip.unzip, deletes the archive and checks that the root directory exists. Failures are
 * reported by returning InvalidGuideBundle rather than by throwing.
 */
package com.sydato.android.bundle;

import android.content.Context;

import com.sydato.android.event.guide.download.GuideSaveProgress;
import com.sydato.android.util.Zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;

public class GuideBundleFactory {

    public static GuideBundle getExistingOrCreateFromAssets(String productIdentifier, Context context) {
        // get already turns a missing directory into an InvalidGuideBundle, so the asset zip is
        // unpacked only when the guide is not yet on disk.
        GuideBundle guideBundle = get(productIdentifier, context);
        if (guideBundle instanceof InvalidGuideBundle) {
            guideBundle = createFromAssets(productIdentifier, context);
        }
        return guideBundle;
    }

    public static GuideBundle get(String productIdentifier, Context context) {
        GuideBundle guideBundle = GuideBundle.get(productIdentifier, context);
        // The cached GuideBundle is returned only while its root directory exists; otherwise a
        // fresh InvalidGuideBundle is created on each call.
        return guideBundle.exists() ? guideBundle : new InvalidGuideBundle(productIdentifier, context);
    }

    public static GuideBundle createFromZipFile(InputStream inputStream, String productIdentifier, Context context) {
        try {
            File zipFile = saveGuideBundleZip(productIdentifier, inputStream, context);
            if (zipFile == null) { return new InvalidGuideBundle(productIdentifier, context); }
            Zip.unzip(zipFile.getAbsolutePath());
            zipFile.delete();

            GuideBundle guideBundle = get(productIdentifier, context);
            if (!guideBundle.exists()) {
                guideBundle = new InvalidGuideBundle(productIdentifier, context);
            }
            return guideBundle;
        } catch (IOException e) {
            e.printStackTrace();
            return new InvalidGuideBundle(productIdentifier, context);
        }
    }

    public static GuideBundle createFromAssets(String productIdentifier, Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(productIdentifier + ".zip");
            return createFromZipFile(inputStream, productIdentifier, context);
        } catch (IOException e) {
            e.printStackTrace();
            return new InvalidGuideBundle(productIdentifier, context);
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) { }
        }
    }

    private static File saveGuideBundleZip(String productIdentifier, InputStream inputStream, Context context) throws IOException {
        String guideBundleRootPath = GuideBundle.getGuideBundleRootPath(productIdentifier, context);
        File guideBundleRootDirectory = new File(guideBundleRootPath);
        guideBundleRootDirectory.mkdirs();
        // The temp name starts with bundle and ends in .zip, with a unique middle part chosen by
        // createTempFile, so repeated saves do not collide.
        File zipFile = File.createTempFile("bundle", ".zip", guideBundleRootDirectory);

        FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
        DownloadOut downloadOut = new DownloadOut(productIdentifier, fileOutputStream);
        // copyLarge returns only once the input stream reaches its end, so the whole archive is
        // written before unzip runs.
        IOUtils.copyLarge(inputStream, downloadOut);

    	return zipFile;
    }

    private static class DownloadOut extends CountingOutputStream {

        private int bytesDownloaded = 0;
        private final String productIdentifier;

        public DownloadOut(String productIdentifier, OutputStream out) {
            super(out);
            this.productIdentifier = productIdentifier;
        }

        @Override
        protected void afterWrite(int n) throws IOException {
            super.afterWrite(n);
            // Running total across writes; for example, writes of 4096, 4096 and 100 bytes post
            // 4096, 8192 and 8292.
            bytesDownloaded += n;
            notifyProgressUpdated(bytesDownloaded, productIdentifier);
        }

    }

    private static void notifyProgressUpdated(int progress, String productIdentifier) {
        new GuideSaveProgress(productIdentifier, progress).post();
    }

}
