/*
 * Last-resort launcher in the chain built by UriLauncher.getLaunchers. It accepts any URI string
 * that some activity outside this app can VIEW, and launches it with a plain ACTION_VIEW intent.
 * Validation builds that intent, checks who can resolve it, and caches it for getLaunchIntent to
 * reuse.
 */
package com.sydato.android.app.urilauncher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sydato.android.Util;

import java.util.List;

public class DefaultExternalUriLauncher extends UriLauncher<Uri> {
    /**
     * Set by validateInternal and reused at launch; null until validation runs.
     */
    private Intent intent;

    public void test() {}

    public DefaultExternalUriLauncher(String uriString) {
        super(uriString);
    }

    @Override
    public void validateInternal(String uriString, Context context) {
        intent = makeIntent(Uri.parse(uriString));

        List<ResolveInfo> resolveInfoList = Util.getResolveInfos(intent, context);
        // No resolvers at all means nothing on the device can open the data.
        if (resolveInfoList.size() <= 0) {
            throw new ValidationException("No activity found for data: '" + uriString + "'");
        }

        if (!hasExternalPackage(resolveInfoList, context)) {
            throw new ValidationException("No external activity found for data: '" + uriString + "'");
        }
    }

    @Override
    protected Uri parseLaunchObject(String uriString, Context context) {
        return Uri.parse(uriString);
    }

    @Override
    protected Intent getLaunchIntent(Uri uri, Context context) {
        return intent == null ? makeIntent(uri) : intent;
    }

    /**
     * Returns true as soon as one resolver belongs to another package. If this app is the only
     * handler, the URI is rejected, so it is not reopened here.
     */
    private static boolean hasExternalPackage(List<ResolveInfo> resolveInfoList, Context context) {
        for (ResolveInfo result : resolveInfoList) {
            if (!context.getPackageName().equals(result.activityInfo.packageName)) {
                return true;
            }
        }

        return false;
    }

    private static Intent makeIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        return intent;
    }

}
