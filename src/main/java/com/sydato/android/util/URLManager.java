/*
 * Decides whether a link belongs to the guidebook, by a fixed set of web prefixes and two custom
 * schemes, and opens links through an Intent. When a link matches and opening outside is not
 * forced, the intent is bound to one package.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class URLManager {

    public static Boolean isGuidebookUri(String uri){
        // Matching is case-sensitive prefix matching on the raw string; a null string throws
        // NullPointerException.
        if (uri.startsWith("http://appvendor.example/guide/"))
            return true;

        if (uri.startsWith("https://appvendor.example/guide/"))
            return true;

        if (uri.startsWith("http://m.appvendor.example/guide/"))
            return true;

        if (uri.startsWith("https://m.appvendor.example/guide/"))
            return true;

        if (uri.startsWith("gb://"))
            return true;

        if (uri.startsWith("guidebook://"))
            return true;

        return false;
    }

    public static Boolean isGuidebookUri(Uri uri){
        return isGuidebookUri(uri.toString());
    }

    public static void launchUri(Uri uri, Context context, Boolean forceExternal){
        Intent i = new Intent();
        i.setData(uri);
        // Setting the package keeps the intent from resolving to other apps. Without it, or when
        // forceExternal is true, the system picks any handler for the data.
        if(!forceExternal && isGuidebookUri(uri))
            i.setPackage("com.sydato.android");
        context.startActivity(i);
    }

    public static void launchUri(Uri uri, Context context){
        launchUri(uri, context, false);
    }

}
