/*
 * Selects the app's build flavour from the integer resource build_type. getBuild maps that value
 * to one of four Build subclasses. Each subclass prepares in initializeBuild and starts the first
 * screen in launchApp, using the Context captured at construction; StandaloneBuild depends on that
 * call order. The static helpers answer flavour questions, format share and error strings around
 * the app name, and cache the package info in a public static field shared by every caller.
 */
package com.sydato.android.build;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sydato.android.R;
import com.sydato.android.bundle.GuideBundleFactory;

public abstract class Build {

    /**
     * Values the build_type integer resource may hold; getBuild and the is* checks compare against
     * them, and any other value yields InvalidBuild.
     */
    static public final int NORMAL = 0;
    static public final int ENTERPRISE = 1;
    static public final int STANDALONE = 2;

    /**
     * Filled lazily by getPackageInfo and then reused; being public and static, it is shared by
     * every caller.
     */
    public static PackageInfo packageInfo;

    private Context context;

    protected Build(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    abstract public void initializeBuild();

    abstract public void launchApp();

    /**
     * Ensures the standalone guide's bundle directory exists, unzipping <identifier>.zip from
     * assets when it is missing; the returned bundle is discarded, so callers that need it must go
     * through StandaloneBuild.initializeBuild.
     */
    public static void initializeStandalone(Context context) {
        String productIdentifier = context.getString(R.string.standalone_product_identifier);
        GuideBundleFactory.getExistingOrCreateFromAssets(productIdentifier, context);
    }

    public static String getShareMessage(String guideName, String link, Context context) {
        return context.getString(R.string.SMS_SHARE_MSG, getAppNameInSentence(context), guideName, link);
    }

    public static String getStringShareGBObj(String sharedObject, Context context) {
        return context.getString(R.string.SHARE_DESC, getAppNameInSentence(context)) + " " + sharedObject;
     }

    public static String getStringShareDesc(String guideName, Context context) {
        return context.getString(R.string.SHARE_DESCRIPTION, getAppNameInSentence(context), guideName);
    }

    public static String getStringModNotSupported(Context context) {
        return context.getString(R.string.MOD_NOT_SUPPORTED, getAppNameInSentence(context));
    }

    public static String getStringLinkUnsupported(Context context) {
        return context.getString(R.string.UNSUPPORTED_LINK, context);
    }

    public static String getStringUpdateNeeded(Context context) {
        return context.getString(R.string.NEED_UPDATE, getAppNameInSentence(context));
    }

    /**
     * Unless the name equals the fixed literal below, it is wrapped in the APP_NAME_PHRASE format
     * so it reads naturally inside the share and error sentences above, which pass it as a format
     * argument.
     */
    public static String getAppNameInSentence(Context context) {
        String appName = getAppName(context);
        if(!appName.equals("Guidebook")) {
            appName = context.getString(R.string.APP_NAME_PHRASE, appName);
        }

        return appName;
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * @param context
     * @return true if the current build is a standalone guide app
     */
    public static boolean isStandalone(Context context) {
        return getBuildType(context) == STANDALONE;
    }

    /**
     * @param context
     * @return true if the current build is an enterprise app
     */
    public static boolean isEnterprise(Context context) {
        return getBuildType(context) == ENTERPRISE;
    }

    /**
     * @param context
     * @return true if the current build is a normal unbranded app
     */
    public static boolean isNormal(Context context) {
        return getBuildType(context) == NORMAL;
    }

    /**
     * Returns the app's package info, cached after the first lookup.
     * @return the package info, or null if it could not be found
     */
    public static PackageInfo getPackageInfo(Context context) {
        // Stays null if the lookup throws; the static cache is then left null as well, so the next
        // call asks the PackageManager again.
        PackageInfo packageInfo = null;

        try {
            if(Build.packageInfo == null) {
                Build.packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }

            packageInfo = Build.packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    public static Build getBuild(Context context) {
        int buildType = getBuildType(context);

        // When assertions are disabled this check is skipped and an out-of-range value reaches the
        // default branch, returning InvalidBuild, whose launchApp only shows a toast.
        assert buildType >= NORMAL && buildType <= STANDALONE : "Invalid build type: " + buildType;

        switch(buildType) {
            case STANDALONE: return new StandaloneBuild(context);
            case ENTERPRISE: return new EnterpriseBuild(context);
            case NORMAL: return new NormalBuild(context);
            default: return new InvalidBuild(context);
        }
    }

    private static int getBuildType(Context context) {
        return context.getResources().getInteger(R.integer.build_type);
    }

}
