/*
 * Shared helpers for the network layer. It builds one header map and copies it onto Retrofit
 * requests, URLConnections, Apache requests or a Bundle. The map holds fixed Accept, language and
 * Connection values, a user agent, and a per-install random id with its hash. The id is cached in
 * static fields and persisted in private SharedPreferences, so the same value survives restarts.
 * The header map captures the id when it is first built. The class also turns JSON or parallel
 * lists into Photo lists and handles "_preview" product identifiers.
 */
package com.sydato.android.app.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.build.Build;
import com.sydato.android.util.Checks;
import com.sydato.android.xml.types.Photo;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RequestInterceptor;

public class ApiUtils {
    private static final String PREVIEW_POSTFIX = "_preview";
    private static final String PREFS_NAME = "UID";
    private static final String KEY_UID = "UID";
    private static final String KEY_UID_HASH = "UIDhash";
    /**
     * Null means the id has not been loaded yet; restoreUUID and makeUUID always set this field
     * together with _UUIDHash.
     */
    private static String _UUID;
    private static String _UUIDHash;
    /**
     * Built on the first getHeaders call and reused for the rest of the process; callers receive
     * this same map object.
     */
    private static Map<String, String> headers;

    /**
     * Opens the connection, applies the shared headers, then reads the whole body into a String
     * with IOUtils (platform default charset); I/O failures propagate as IOException.
     */
    public static String get(String url, Context context) throws IOException {
        URL request = new URL(url);
        URLConnection connection = request.openConnection();
        setHeaders(connection, context);

        return IOUtils.toString(connection.getInputStream());
    }

    /**
     * On first use this either reads the id from preferences or generates and stores a new one.
     */
    public static String getUUID(Context context) {
        createUUIDIfNecessary(context);
        return _UUID;
    }

    public static String getUUIDHash(Context context) {
        createUUIDIfNecessary(context);
        return _UUIDHash;
    }

    /**
     * The next getUUID call rereads preferences; the headers map is not reset here, so it keeps
     * the id it was built with.
     */
    static void clearUUIDMemory() {
        _UUID = null;
        _UUIDHash = null;
    }

    /**
     * Removes both keys; together with clearUUIDMemory, the next getUUID call generates a fresh
     * id. commit writes synchronously.
     */
    static void clearUUIDDisk(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(KEY_UID);
        editor.remove(KEY_UID_HASH);
        editor.commit();
    }

    /**
     * Only _UUID is checked; whether KEY_UID exists on disk decides between restoring and
     * generating.
     */
    private static void createUUIDIfNecessary(Context context) {
        if (_UUID == null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (preferences.contains(KEY_UID)) {
                restoreUUID(preferences);
            } else {
                makeUUID(preferences);
            }
        }
    }

    private static void restoreUUID(SharedPreferences preferences) {
        _UUID = preferences.getString(KEY_UID, null);
        // If the hash key is absent, _UUIDHash becomes null even though _UUID is set.
        _UUIDHash = preferences.getString(KEY_UID_HASH, null);
    }

    private static void makeUUID(SharedPreferences preferences) {
        _UUID = UUID.randomUUID().toString();
        // The hash is String.hashCode of the UUID text, written in decimal; it can be negative,
        // e.g. "-123456789".
        _UUIDHash = String.valueOf(_UUID.hashCode());

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_UID, _UUID);
        editor.putString(KEY_UID_HASH, _UUIDHash);
        // Synchronous commit, so the id is on disk before the headers use it.
        editor.commit();
    }

    /**
     * Back and outside taps cannot dismiss the dialog; the positive button runs the caller's
     * listener and the negative button only cancels.
     */
    public static AlertDialog makeConfirmReportPhotoDialog(Context context, DialogInterface.OnClickListener confirmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.PHOTO_REPORT))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.CONTINUE_STRING),
                        confirmListener)
                .setNegativeButton(context.getString(R.string.CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        return builder.create();
    }

    public static String stripPreviewPostfix(String productIdentifier) {
        assert isPreview(productIdentifier) : String.format( "%s is not a preview productIdentifier", productIdentifier);

        // Example: "guide_preview" becomes "guide", and "a_preview_preview" becomes "a_preview".
        // When the assertion is not enabled, a non-preview identifier is returned unchanged.
        return isPreview(productIdentifier) ? productIdentifier.substring(0, productIdentifier.lastIndexOf(PREVIEW_POSTFIX)) : productIdentifier;
    }

    public static boolean isPreview(String productIdentifier) {
        // A null identifier returns false instead of throwing.
        return productIdentifier != null && productIdentifier.endsWith(PREVIEW_POSTFIX);
    }

    /**
     * Copies each header into a Bundle as a String extra under its header name.
     */
    public static Bundle makeGuidebookHeadersBundle(Context context) {
        Bundle headers = new Bundle();
        for(String key : getHeaders(context).keySet())
            headers.putString(key, getHeaders(context).get(key));
        return headers;
    }

    public static void setHeaders(RequestInterceptor.RequestFacade request, Context context) {
        for (String key : getHeaders(context).keySet())
            request.addHeader(key, getHeaders(context).get(key));

    }

    public static void setHeaders(URLConnection connection, Context context) {
        for (String key : getHeaders(context).keySet()) {
            String value = getHeaders(context).get(key);
            connection.setRequestProperty(key, value);
        }
    }

    public static void setHeaders(HttpUriRequest request, Context context) {
        for (String key : getHeaders(context).keySet()) {
            String value = getHeaders(context).get(key);
            request.setHeader(key, value);
        }
    }

    /**
     * Same behavior as the HttpUriRequest overload; for an argument whose static type is HttpGet,
     * the compiler picks this one.
     */
    public static void setHeaders(HttpGet request, Context context) {
        for (String key : getHeaders(context).keySet()) {
            String value = getHeaders(context).get(key);
            request.setHeader(key, value);
        }
    }

    /**
     * Only the first call uses the context, to build the map; later calls ignore it.
     */
    public static Map<String, String> getHeaders(Context context) {
        if (headers == null) {
            makeGuidebookHeaders(context);
        }
        return headers;
    }

    /**
     * Building the headers calls getUUID, so the first header request also creates and persists
     * the id if none exists.
     */
    private static void makeGuidebookHeaders(Context context) {
        headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        headers.put("Accept-Language", "en-us");
        headers.put("User-Agent", makeUserAgent(context));
        headers.put("X-GB-UID", getUUID(context));
        headers.put("X-GB-SUID", getUUIDHash(context));
        headers.put("Connection", "close");
    }

    /**
     * Returns the index of the first photo whose non-null id equals photoId, or -1 for a null list
     * or no match. A null photoId never matches. The list must not hold null entries, because
     * p.getId() would throw.
     */
    public static int getPhotoIndex(List<Photo> photos, String photoId) {
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                Photo p = photos.get(i);
                if (photos != null && p.getId() != null && p.getId().equals(photoId))
                    return i;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Creates one Photo per url, taking the caption and id at the same index.
     */
    public static List<Photo> makePhotoList(List<String> urls, List<String> captions, List<String> ids) {
        Checks.ensureExists(urls, "urls");
        Checks.ensureExists(captions, "captions");
        Checks.ensureExists(ids, "ids");

        List<Photo> photos = new ArrayList<Photo>();
        if (captions == null) {
            captions = new ArrayList<String>();
        }
        if (ids == null) {
            ids = new ArrayList<String>();
        }
        assert urls.size() == captions.size() : String.format("Sizes do not match. urls: %d, captions: %d", urls.size(), captions.size());
        assert urls.size() == ids.size() : String.format("Sizes do not match. urls: %d, ids: %d", urls.size(), ids.size());
        // Example: three urls and two captions, with assertions off: the third photo gets a null
        // caption, and the same applies to a short id list.
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            String caption = null;
            if (Checks.isIndexInBounds(i, captions.size())) {
                caption = captions.get(i);
            }
            String id = null;
            if (Checks.isIndexInBounds(i, ids.size())) {
                id = ids.get(i);
            }
            Photo photo = new Photo(url, caption, id);
            photos.add(photo);
        }
        return photos;
    }

    /**
     * Private constructor: the class only offers static members.
     */
    private ApiUtils() {}

    /**
     * Format is "Guidebook/<versionName>_<gb_version> (<model>; Android <release>; <locale>)",
     * e.g. "Guidebook/2.1_5 (Pixel; Android 9; en_US)".
     */
    private static String makeUserAgent(Context context) {
        PackageInfo myInfo = Build.getPackageInfo(context);

        return "Guidebook/" +
                myInfo.versionName +"_" +
                context.getResources().getInteger(R.integer.gb_version) +
                " (" +
                android.os.Build.MODEL +
                "; Android " +
                android.os.Build.VERSION.RELEASE +
                "; " +
                Locale.getDefault().toString() +
                ")";
    }

    /**
     * Returns null for a null object or a missing or null "url". A missing caption or id becomes
     * "" through optString.
     */
    private static Photo photoFromJson(JSONObject jPhoto) {
        Photo photo = null;
        if (jPhoto != null && jPhoto.isNull("url") == false) {
            String url = jPhoto.optString("url");
            String caption = jPhoto.optString("caption");
            String id = jPhoto.optString("id");
            photo = new Photo(url, caption, id);
        }
        return photo;
    }

    /**
     * Throws JSONException if the text is not a JSON array. Elements that are not objects, or that
     * have no url, are skipped without error.
     */
    public static List<Photo> parsePhotos(String jsonString) throws JSONException {
        List<Photo> photos = new ArrayList<Photo>();
        JSONArray jPhotos = new JSONArray(jsonString);
        for (int i = 0; i < jPhotos.length(); i++) {
            JSONObject jPhoto = jPhotos.optJSONObject(i);
            Photo photo = photoFromJson(jPhoto);
            if (photo != null) {
                photos.add(photo);
            }
        }
        return photos;
    }

}
