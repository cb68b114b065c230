package com.sydato.android.bundle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.sydato.android.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class GuideBundle {

    /**
     * Sentinel returned by the postfix search when no candidate exists; getScaledBitmapPath
     * compares against it with equals, and because no such file exists under the root, callers
     * that test the returned path for existence get false.
     */
    private static final String FILE_NOT_FOUND = "^#@!/file_not_found";
    /**
     * Postfixes inserted between an image's base name and its extension; the density-specific
     * methods below list them in search order.
     */
    static final String POST_DEFAULT = "";
    static final String POST_LDPI = "@ldpi";
    static final String POST_MDPI = "@mdpi";
    static final String POST_HDPI = "@hdpi";
    static final String POST_XHDPI = "@xhdpi";
    static final String POST_X2 = "@2x";
    private static final String EXT_PNG = ".png";
    private static final String EXT_9_PNG = ".9.png";
    /**
     * One instance per product identifier for the process lifetime; the Context of the first
     * request is the one kept.
     */
    private static final Map<String, GuideBundle> GUIDE_BUNDLES = new HashMap<String, GuideBundle>();

    private final String productIdentifier;
    private final Context context;

    static GuideBundle get(String productIdentifier, Context context) {
        if(GUIDE_BUNDLES.containsKey(productIdentifier)) {
            return GUIDE_BUNDLES.get(productIdentifier);
        } else {
            GuideBundle guideBundle = new GuideBundle(productIdentifier, context);
            GUIDE_BUNDLES.put(productIdentifier, guideBundle);
            return guideBundle;
        }
    }

    public static boolean guideExists(String productIdentifier, Context context) {
        GuideBundle guideBundle = GuideBundleFactory.get(productIdentifier, context);
        return guideBundle.exists();
    }

    /**
     * Success means deleteDirectory returned without throwing an IOException.
     */
    public static boolean deleteGuide(String productIdentifier, Context context) {
        boolean success = false;
        try {
            File guideBundleDirectory = GuideBundle.getGuideBundleRootDirectory(productIdentifier, context);
            FileUtils.deleteDirectory(guideBundleDirectory);
            success = true;
        } catch (IOException e) {
            success = false;
        }

        return success;
    }

    public static boolean isGuidesSavedToSDCard(Context context) {
        return new GuideStorageOptions(context).isGuidesSavedToSDCard();
    }

    /**
     * Resolves to <guides>/<id>/<id>_temp, inside the guide's own root directory; for example, id
     * abc gives .../guides/abc/abc_temp.
     */
    public static File getTemporaryGuideBundleDirectory(String productIdentifier, Context context) {
        String temporaryDirectory = getGuideBundlesPath(context) + productIdentifier + File.separator + productIdentifier + "_temp";
        return new File(temporaryDirectory);
    }

    /**
     * Gets the directory that houses a particular guide
     * @param productIdentifier
     * @param context
     * @return The directory where that guide's assets live
     */
    public static File getGuideBundleRootDirectory(String productIdentifier, Context context) {
        return new File(getGuideBundleRootPath(productIdentifier, context));
    }

    /**
     * Gets the directory that houses a particular guide
     * @param productIdentifier
     * @param context
     * @return The directory where that guide's assets live
     */
    public static String getGuideBundleRootPath(String productIdentifier, Context context) {
        // The trailing separator lets makeFullPath append relative filenames directly; the storage
        // location is re-evaluated from GuideStorageOptions on every call.
        return getGuideBundlesPath(context) + productIdentifier + File.separator;
    }

    /**
     * @param context
     * @return The directory where all external guides are stored on the filesystem.
     */
    static File getExternalGuideBundlesDirectory(Context context) {
        return new File(getExternalGuideBundlesPath(context));
    }

    /**
     * @param context
     * @return The directory where all internal guides are stored on the filesystem.
     */
    static File getInternalGuideBundlesDirectory(Context context) {
        return new File(getInternalGuideBundlesPath(context));
    }

    static String getExternalGuideBundlesPath(Context context) {
        File externalDir = null;
        // getExternalFilesDir appeared in API level 8, so level 7 and below build the equivalent
        // path by hand; the platform method may return null when external storage is unavailable,
        // which getGuideBundlesPath turns into a null path.
        if (Build.VERSION.SDK_INT > 7) {
            externalDir = context.getExternalFilesDir(null);
        } else {
            externalDir = getFroyoStorage(context);
        }
        return getGuideBundlesPath(externalDir, context);
    }

    private static File getFroyoStorage(Context context) {
        File externalDirectoryDirectory = Environment.getExternalStorageDirectory();
		// Hack Prior to Froyo
        File froyoDir = new File(externalDirectoryDirectory, "Android/data/" + context.getPackageName() + "/files/");
		froyoDir.mkdirs();
        return froyoDir;
    }

    static String getInternalGuideBundlesPath(Context context) {
        File storageDirectory = context.getFilesDir();
        return getGuideBundlesPath(storageDirectory, context);
    }

    static boolean isValidDirectory(String rootPath) {
        File file = new File(rootPath);
        // A regular file at this path, or no entry at all, counts as invalid.
        return file != null && file.exists() && file.isDirectory();
    }

    private static String getGuideBundlesPath(Context context) {
        return isGuidesSavedToSDCard(context) ? getExternalGuideBundlesPath(context) : getInternalGuideBundlesPath(context);
    }

    private static File getGuideBundlesDirectory(Context context) {
        return new File(getGuideBundlesPath(context));
    }

    /**
     * @param context
     * @return An array containing all guide bundle's directories, based on the user's current guide storage settings.
     */
    public static File[] getGuideBundleDirectories(Context context) {
        File guideBundlesDirectory = getGuideBundlesDirectory(context);
        File[] guideBundleDirectories = guideBundlesDirectory.listFiles();
        // listFiles returns null when the directory is missing or unreadable; the empty array
        // keeps callers' loops working.
        if(guideBundleDirectories == null) { guideBundleDirectories = new File[0]; }
        return guideBundleDirectories;
    }

    private static String getGuideBundlesPath(File storageDirectory, Context context) {
        // Null storage yields a null path; otherwise, for example, /data/.../files becomes
        // /data/.../files/guides/.
        return storageDirectory == null ? null : storageDirectory.getAbsolutePath() + File.separator + "guides/";
    }

    // Removes .9.png or .png so that a scale postfix can be inserted.
    // ex) image.9.png  ->  image@2x.9.png or image.9.png
    private static String stripImageExtension(String filename) {
        // The .9.png suffix is stripped first so that its .png tail is not removed alone, which
        // would leave image.9; image.png and image.9.png both reduce to image, and a name with
        // neither extension is returned unchanged.
        return stripExtension(stripExtension(filename, EXT_9_PNG), EXT_PNG);
    }

    private static String stripExtension(String filename, String ext) {
        if(filename.endsWith(ext)) {
            // endsWith was checked first, so lastIndexOf finds that trailing occurrence rather
            // than an earlier one.
            final int index = filename.lastIndexOf(ext);
            filename = filename.substring(0, index);
        }
        return filename;
    }

    protected GuideBundle(String productIdentifier, Context context) {
        this.productIdentifier = productIdentifier;
        this.context = context;
    }

    public InputStream getInputStream(String filename) throws IOException {
        return new FileInputStream(getFile(filename));
    }

    public Uri getFileUri(String filename) {
        return Uri.fromFile(new File(makeFullPath(filename)));
    }

    public String getFilePath(String filename) { return makeFullPath(filename); }

    public File getFile(String filename) {
        return new File(makeFullPath(filename));
    }

    public Bitmap getBitmap(String filename) {
        Bitmap bitmap;
        try {
            // Catching OutOfMemoryError lets a too-large image yield null instead of crashing;
            // BitmapFactory.decodeFile also returns null for a missing or undecodable file.
            bitmap = decodeBitmapFile(makeFullPath(filename));
        } catch (OutOfMemoryError exp) {
            exp.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    public Bitmap getResolutionScaledBitmap(String imageName) {
        String fullPath = makeScaledBitmapPath(imageName);
        // makeScaledBitmapPath returns the sentinel when nothing matches; that path fails
        // fileExists, so the result is null with no decode attempt.
        return !fileExists(fullPath) ? null : decodeBitmapFile(fullPath);
    }

    public File[] getFiles() {
        return getRootDirectory().listFiles();
    }

    public File getRootDirectory() {
        return getGuideBundleRootDirectory(productIdentifier, context);
    }

    public String getRootPath() {
        return getGuideBundleRootPath(productIdentifier, context);
    }

    public boolean exists() {
        return isValidDirectory(getRootPath());
    }

    public String makeFullPath(String path) {
        return getRootPath() + path;
    }

    private Bitmap decodeBitmapFile(String fullPath) {
        return BitmapFactory.decodeFile(fullPath);
    }

    public Drawable getScaledBitmapDrawable(String imageName, Resources res) {
        Drawable resource;
        // A nonzero id from Util.getDrawableId takes precedence over any file in the bundle; zero
        // falls through to the density search.
        int drawableId = Util.getDrawableId(imageName, context);

        if ( drawableId != 0 ) {
            resource = res.getDrawable(drawableId);

        } else {
            File scaledBitmapFile = makeScaledBitmapFile(imageName);
            // No match gives the sentinel path, whose File does not exist, so the drawable is
            // null.
            resource = scaledBitmapFile.exists() ? decodeBitmap(res, scaledBitmapFile.getAbsolutePath()) : null;
        }
        return resource;
    }

    public File makeScaledBitmapFile(String imageName) {
        return new File(makeScaledBitmapPath(imageName));
    }

    public String makeScaledBitmapPath(String imageName) {
        String path;
        switch (getScreenDensity()) {
            case DisplayMetrics.DENSITY_LOW:
                path = getScaledBitmapPath_LOW(imageName);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                path = getScaledBitmapPath_MEDIUM(imageName);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                path = getScaledBitmapPath_HIGH(imageName);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                path = getScaledBitmapPath_XHIGH(imageName);
                break;
            default:
                path = getScaledBitmapPath_MEDIUM(imageName);
                break;
        }
        return path;
    }

    private Drawable decodeBitmap(Resources res, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false asks BitmapFactory to keep the file's pixel size, since the variant was
        // already chosen for the screen density.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return new BitmapDrawable(res, bitmap);
    }

    private int getScreenDensity() {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.densityDpi;
    }

    private String getScaledBitmapPath_XHIGH(String imageName) {
        return getScaledBitmapPath(imageName, POST_XHDPI, POST_X2, POST_DEFAULT, POST_HDPI, POST_MDPI, POST_LDPI);
    }

    private String getScaledBitmapPath_HIGH(String imageName) {
        return getScaledBitmapPath(imageName, POST_HDPI, POST_X2, POST_DEFAULT, POST_XHDPI, POST_MDPI, POST_LDPI);
    }

    private String getScaledBitmapPath_MEDIUM(String imageName) {
        return getScaledBitmapPath(imageName, POST_MDPI, POST_X2, POST_DEFAULT, POST_HDPI, POST_XHDPI, POST_LDPI);
    }

    private String getScaledBitmapPath_LOW(String imageName) {
        // The low-density order omits @2x, so only five candidates are tried per extension.
        return getScaledBitmapPath(imageName, POST_LDPI, POST_DEFAULT, POST_MDPI, POST_HDPI, POST_XHDPI);
    }

    private String getScaledBitmapPath(String imageName, String... postfixes) {
        String path = getScaledBitmapPathWithExtension(imageName, EXT_PNG, postfixes);
        if (path.equals(FILE_NOT_FOUND)) {
            path = getScaledBitmapPathWithExtension(imageName, EXT_9_PNG, postfixes);
        }
        return path;
    }

    private String getScaledBitmapPathWithExtension(String imageName, String extention, String... postfixes) {
        // A .png or .9.png ending on the request is dropped; the extension actually tried comes
        // from the argument.
        imageName = stripImageExtension(imageName);

        String fullPath;
        for (String postfix : postfixes) {
            String finalFile = imageName + postfix + extention;
            fullPath = makeFullPath(finalFile);
            if (fileExists(fullPath)) {
                return fullPath;
            }
        }
        return FILE_NOT_FOUND;
    }

    private boolean fileExists(String fullPath) {
        File file = new File(fullPath);
        return file.exists();
    }
}
