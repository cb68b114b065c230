/*
 * Static helpers for an Android app: grayscale bitmaps, one-shot flags kept in shared preferences,
 * and lookups in arrays, Bundles, Cursors and URIs. It also joins and parses strings and checks
 * device capabilities. Most methods stand alone, but a few build on each other: canStartActivity
 * on getResolveInfos, getDrawableId on getManifestPackageName, the typed Bundle getters on
 * getObject, and joinCollection on joinArray. Two static Boolean fields cache device answers (menu
 * key, telephony) for the life of the process, so the first Context passed decides the result for
 * later calls.
 */
package com.sydato.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Util {

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size through a paint whose color
     * matrix has saturation 0, which reduces each pixel to its luminance; the source bitmap is not
     * modified.
     */
    public static Bitmap toGrayscale(Bitmap bitmapOriginal) {

        //get image size
        int width, height;
        height = bitmapOriginal.getHeight();
        width = bitmapOriginal.getWidth();

        //create grayscale bitmap (at same size)
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        //create canvas object
        Canvas c = new Canvas(bmpGrayscale);

        //create paint object
        Paint paint = new Paint();

        //create color matrix with 0 saturation and set into paint
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);

        //draw grayscale bitmap onto the canvas using paint
        c.drawBitmap(bitmapOriginal, 0, 0, paint);

        return bmpGrayscale;
    }

    /**
     * Returns true only on the first call for a given name, even across app restarts. The flag is
     * read from the private "DO_ONCE" preferences and, when absent, is written as true with a
     * synchronous commit before returning. A second call with the same name returns false.
     */
    public static boolean doOnce(String oneTimeExecuteName, Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("DO_ONCE", 0);
        boolean hasBeenDone = preferences.getBoolean(oneTimeExecuteName, false);
        if (!hasBeenDone) {
            final SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean(oneTimeExecuteName, true);
            edit.commit();
        }
        return !hasBeenDone;
    }

    /**
     * Only the bounds are decoded, so no pixel memory is allocated. A file the decoder cannot read
     * leaves the out dimensions non-positive and yields false.
     */
    public static boolean isImage(File imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        return options.outHeight > 0 && options.outWidth > 0;
    }

    /**
     * Linear scan; an empty array gives false.
     */
    public static boolean contains(long[] array, long item) {
        for (long aItem : array) {
            if (aItem == item) {
                return true;
            }
        }

        return false;
    }

    /**
     * True if any element of array also occurs in items, checked by one linear contains per
     * element, so the cost grows with the product of both lengths. An empty array on either side
     * gives false.
     */
    public static boolean intersects(long[] array, long[] items) {
        for (long aItem : array) {
            if (contains(items, aItem)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Cached answer of hasMenuKey; null until the first call.
     */
    private static Boolean hasMenuKey = null;
    public static boolean hasMenuKey(Context context) {
        if (hasMenuKey != null) {
            return hasMenuKey;
        }

        // The permanent-menu-key query exists only from API 14, so older devices are treated as
        // having the key.
        if (Build.VERSION.SDK_INT < 14) {
            hasMenuKey = true;
        }
        else {
            hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        }

        return hasMenuKey;
    }

    /**
     * Accepts only strings that java.net.URL can parse, which requires a known protocol such as
     * http; a relative path like "img/a.png" gives false.
     */
    public static boolean isUrl(String url) {
        boolean isUrl = false;
        try {
            new URL(url);
            isUrl = true;
        } catch (MalformedURLException e) {
        }
        return isUrl;
    }

    /**
     * Only the MEDIA_MOUNTED state counts; a read-only mount returns false.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Builds "?q=lat,lng" with the name in parentheses when present: 52.5, 13.25 and "Park" give
     * the base plus "?q=52.5,13.25(Park)". A null or empty name drops the parentheses, and the
     * name is inserted as given.
     */
    public static String getGmapsUrl(String locationName, float lat, float lng) {
        final String GMAPS_BASE = "http://maps.google.com/";
        final String query = "?q=" + lat + "," + lng + (TextUtils.isEmpty(locationName) ? "" : "(" + locationName + ")");

        return GMAPS_BASE + query;
    }


    /**
     * Detects the Maps add-on library by loading its MapActivity class; ClassNotFoundException
     * yields false.
     */
    public static boolean hasGoogleMaps() {
        boolean hasGoogleMaps = false;
        try {
            Class.forName("com.google.android.maps.MapActivity");
            hasGoogleMaps = true;
        } catch (ClassNotFoundException e) {
        }
        return hasGoogleMaps;
    }


    /**
     * True when at least one activity resolves the intent under the default-only match used by
     * getResolveInfos.
     */
    public static boolean canStartActivity(Intent intent, Context context) {
        List<ResolveInfo> resolveInfo = getResolveInfos(intent, context);
        return resolveInfo.size() > 0;
    }

    public static List<ResolveInfo> getResolveInfos(Intent intent, Context context) {
        PackageManager manager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities that declare CATEGORY_DEFAULT, the ones
        // an implicit startActivity can reach.
        return manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Two nulls count as equal and one null does not; otherwise the key sets and values are
     * compared recursively.
     */
    public static boolean bundlesEqual(Bundle b1, Bundle b2) {
        if(b1 == null)
            return b2 == null;
        if (b2 == null)
            return false;
        return bundlesEqualNotNull(b1, b2);
    }

    private static boolean bundlesEqualNotNull(Bundle b1, Bundle b2) {
        Set<String> b1Keys = b1.keySet();
        Set<String> b2Keys = b2.keySet();
        // Equal sizes plus every b1 key being in b2 means the key sets are identical. Nested
        // Bundles are compared recursively instead of with equals.
        if (b1Keys.size() != b2Keys.size()) return false;
        for (String key : b1Keys) {
            if (!b2Keys.contains(key)) return false;
            Object o1 = b1.get(key);
            Object o2 = b2.get(key);
            // A key mapped to null in both bundles counts as equal; null on only one side does
            // not.
            if (o1 == null && o2 != null) return false;
            if (o1 == null) continue;
            if (o2 == null) return false;
            if (o1 instanceof Bundle) {
                if (!(o2 instanceof Bundle)) return false;
                if (!bundlesEqualNotNull((Bundle) o1, (Bundle) o2)) return false;
                continue;
            }
            // Non-Bundle values use equals, so array values compare by reference.
            if (!o1.equals(o2)) return false;
        }
        return true;
    }

    /**
     * Parses a non-negative int and maps null, non-numeric and negative input to -1: "42" gives
     * 42, while "-5" and "abc" both give -1.
     */
    public static int parseId(String id) {
        int parsed = -1;
        if (id != null)
        {
            try
            {
                parsed = Integer.parseInt(id);
                // Only allow non-negative values
                if(parsed < 0)
                    parsed = -1;
            }
            catch (NumberFormatException e)
            {
            }
        }
        return parsed;
    }

    /**
     * Long counterpart of parseId. Null needs no separate check, because Long.parseLong throws
     * NumberFormatException for it, which becomes -1.
     */
    public static long parseIdLong(String id) {

        long parsed = -1;
        try
        {
            parsed = Long.parseLong(id);
            // Only allow non-negative values
            if(parsed < 0)
                parsed = -1;
        }
        catch (NumberFormatException e)
        {
        }
        return parsed;
    }

    /**
     * The cursor must be positioned on a row, and the named column must exist; getColumnIndex
     * returns -1 for an unknown name.
     */
    public static int getInt(String name, Cursor c) {
        int index = c.getColumnIndex(name);
        return c.getInt(index);
    }

    public static String getString(String name, Cursor c) {
        int index = c.getColumnIndex(name);
        return c.getString(index);
    }

    /**
     * Gets an int value from the bundle. Throws if no such argument exists or of incorrect type.
     */
    public static int getInt(String name, Bundle bundle) {
        // An Integer is returned directly and a String is parsed, so "12" gives 12; any other
        // type, Long included, reaches the final throw.
        Object value = getObject(name, bundle);

        if (value instanceof Integer) {
            return (Integer)value;
        } else if (value instanceof String) {
            try {
                return Integer.parseInt((String)value);
            } catch (NumberFormatException e) {
                throw new RuntimeException("Cannot parse value '" + value + "' to integer.");
            }
        }

        throw new RuntimeException("Argument " + name + " must be of type int or String.");
    }

    /**
     * Gets an String value from the bundle. Throws if no such argument exists or if of incorrect type.
     */
    public static String getString(String name, Bundle bundle) {
        Object value = getObject(name, bundle);

        if (value instanceof String) {
            return (String)value;
        }

        throw new RuntimeException("Argument " + name + " must be of type String.");
    }

    /**
     * Shared check for the typed getters. A null bundle or an absent key throws, whereas a key
     * present with a null value returns null and then fails the caller's type test.
     */
    private static Object getObject(String name, Bundle bundle) {
        if (bundle == null) {
            throw new RuntimeException("Bundle cannot be null.");
        }

        if (!bundle.containsKey(name)) {
            throw new RuntimeException("Value not found: " + name);
        }

        return bundle.get(name);
    }

    /**
     * Transfers all the extras of an activity to a Fragment's arguments.
     */
    public static void transferExtras(Activity activity, Fragment fragment) {
        Intent intent = activity.getIntent();

        // Either a missing intent or missing extras leaves the fragment's arguments untouched.
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();

        if (extras == null) {
            return;
        }

        // The extras Bundle itself becomes the arguments, so this has to run before the fragment
        // is added.
        fragment.setArguments(extras);
    }

    /**
     * Glue goes only between elements: {"a","b","c"} with ", " gives "a, b, c". A single element
     * gives itself, and an empty array gives an empty string.
     */
    public static String joinArray(String glue, Object[] strings) {
        if (strings.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(strings[0]);
        for (int i = 1; i < strings.length; i++) {
            sb.append(glue).append(strings[i]);
        }
        return sb.toString();
    }

    /**
     * Converts each element with toString into an array of the collection's size, then delegates
     * to joinArray.
     */
    public static String joinCollection(String glue, Collection<? extends Object> collection) {
        String[] strings = new String[collection.size()];

        int i = 0;
        for (Object o : collection) {
            strings[i++] = o.toString();
        }

        return joinArray(glue, strings);
    }

    /**
     * Appends glue after every element, then trims the last glue off the end: items x and y with
     * "-" build "x-y-" and return "x-y". An empty iterable returns an empty string.
     */
    public static <T> String joinIterable(String glue, Iterable<T> object, Printer<T> printer) {
        StringBuilder sb = new StringBuilder();
        for (T t : object) {
            sb.append(printer.toString(t));
            sb.append(glue);
        }
        return sb.length() > 0 ? sb.substring(0, sb.length() - glue.length()) : new String();
    }

    /**
     * Prints a bundle to the log, for debugging.
     */
    public static void logBundle(Bundle bundle) {
        for (String key : bundle.keySet()) {
            // Each entry goes to the "EventApp" tag at info level as key:value.
            Log.i("EventApp", key + ":" + bundle.get(key));
        }
    }

    public static void startActivity(Activity context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * Formats one element for joinIterable.
     */
    public static interface Printer<T> {
        public String toString(T t);
    }

    public static int getDrawableId(String name, Context context) {
        // Looks the name up in the package from getManifestPackageName; getIdentifier returns 0
        // when no such drawable exists.
        return context.getResources().getIdentifier(name, "drawable", getManifestPackageName(context));
    }

    /**
     * Maps each distinct name to uri.getQueryParameter, which gives the first decoded value when a
     * name repeats.
     */
    public static Map<String, String> getQueryParameters(Uri uri) {
        Map<String, String> map = new HashMap<String, String>();

        for (String key : getQueryParameterNames(uri))
        {
            map.put(key, uri.getQueryParameter(key));
        }

        return map;
    }

    /**
     * Splits the raw query on '&' and takes each name up to the first '=' inside its segment,
     * decoding it. For "a=1&b&c=3": segment one ends at 3 with '=' at 1, giving "a"; segment two
     * ends at 5 and the next '=' is at 7, so the name is "b"; segment three gives "c". The set
     * keeps first-seen order and drops duplicates.
     */
    public static Set<String> getQueryParameterNames(Uri uri)
    {
        if (uri.isOpaque())
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");

        String query = uri.getEncodedQuery();
        if (query == null)
            return Collections.emptySet();

        Set<String> names = new LinkedHashSet<String>();
        int start = 0;

        // The do-while runs at least once, so an empty query adds one empty name. A trailing '&'
        // adds nothing, because start then equals the length.
        do
        {
            int next = query.indexOf('&', start);
            int end = next == -1 ? query.length() : next;

            int separator = query.indexOf('=', start);
            // An '=' found past this segment's end belongs to a later parameter, so the name runs
            // to the segment's end.
            if (separator > end || separator == -1) separator = end;

            String name = query.substring(start, separator);
            names.add(Uri.decode(name));

            // Move start to the next parameter.
            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }

    /**
     * Posts to the parent so the hit rect is read after layout has given the view its bounds. The
     * rect grows by the given amount on each side: 10 turns (100,100,140,140) into
     * (90,90,150,150). A parent holds a single touch delegate, so a later call for another child
     * replaces this one.
     */
    public static void increaseTouchableArea(final View view, final int by) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                view.getHitRect(r);
                r.left -= by;
                r.top -= by;
                r.right += by;
                r.bottom += by;
                parent.setTouchDelegate(new TouchDelegate(r, view));
            }
        });
    }

    public static String getManifestPackageName(Context context) {
        // id.used_for_resource_package_name_retrieval should match the base package name.
        return context.getResources().getResourcePackageName(R.id.used_for_resource_package_name_retrieval);
    }

    /**
     * Scales the byte count from getSizeOfAvailableMemory and truncates: a 64 MB class with scale
     * 0.25 gives 16777216. A null context gives -1 times the scale, truncated toward zero.
     */
    public static int getSizeOfAvailableMemoryScaled(float scale, Context context) {
        return (int) (getSizeOfAvailableMemory(context) * scale);
    }

    /**
     * True when the first character is y, Y, t, T or a digit from 1 to 8. So "yes", "True" and "5"
     * give true, while "no", "0", "9", empty and null give false.
     */
    public static boolean stringToBoolean(String value) {
        boolean retVal = false;

        if ( value != null && value.length() != 0) {
            char c = value.charAt(0);
            if (c == 'y' || c == 'Y' || c == 't' || c == 'T' || (c > '0' && c < '9')) {
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Converts the per-app heap limit from getMemoryClass, given in megabytes, to bytes: a class
     * of 64 gives 67108864. A null context returns -1.
     */
    public static int getSizeOfAvailableMemory(Context context) {
        if (context == null) {
            return -1;
        }

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        return memoryClass * 1024 * 1024;
    }

    /**
     * Cached hasTelephony result; null until computed.
     */
    private static Boolean hasTelephony = null;
    /**
     * Gets whether this build has telephony capabilities.
     * @param context Context with which to query telephony.
     * @return Whether this platform build has support for telephony.
     *
     * Android implementations vary.
     */
    public static boolean hasTelephony(Context context) {
        if (hasTelephony == null) {
            TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a TelephonyManager the device is taken to have no telephony.
            if(tm == null) {
                hasTelephony = false;
                return hasTelephony;
            }
            // Logic that works up to API 4.
            if(Build.VERSION.SDK_INT < 5) {
                hasTelephony = true;
                return hasTelephony;
            }

            PackageManager pm = context.getPackageManager();
            if(pm == null) {
                // This early return leaves the cache unset, so a later call queries again.
                return false;
            }

            // Logic for API >= 5, queried through reflection.
            try {
                // hasSystemFeature is looked up and invoked by reflection. A failed lookup or
                // call, or a non-Boolean result, stores false.
                Class[] parameters = new Class[1];
                parameters[0] = String.class;
                Method method =
                        pm.getClass().getMethod("hasSystemFeature", parameters);
                Object[] parm = new Object[1];
                parm[0] =
                    new String("android.hardware.telephony");
                Object retValue = method.invoke(pm, parm);
                if(retValue instanceof Boolean) {
                    hasTelephony = ((Boolean)retValue).booleanValue();
                }
                else {
                    hasTelephony = false;
                }
            }
            catch (Exception e) {
                hasTelephony = false;
            }
        }
        return hasTelephony;
    }

    /**
     * Deletes children depth-first, then the path itself. The return value reflects only the final
     * delete, which fails if a child could not be removed or the path does not exist.
     */
    public static boolean deleteDirectory(File path) {
        if(path.exists()) {
            File[] files = path.listFiles();
            for(int i=0; i<files.length; i++) {
               if(files[i].isDirectory()) {
                 deleteDirectory(files[i]);
               }
               else {
                 files[i].delete();
               }
            }
        }
        return(path.delete());
    }

    /**
     * Draws random ids until one is not a resource of this package. An id is accepted when
     * getResourceName throws NotFoundException, returns null, or names a resource outside the app
     * package.
     */
    public static int resourceIdGenerator (Context context)
    {
        Random random=new Random();
        int id = -1;
        boolean idUsed = true;

        while (idUsed)
        {
            // nextInt(Integer.MAX_VALUE) yields 0 to MAX_VALUE-1, so adding 1 keeps the id
            // positive without overflow.
            id = random.nextInt(Integer.MAX_VALUE) + 1;

            try
            {
                Resources myResources = context.getApplicationContext().getResources();
                String resourceString = myResources.getResourceName(id);
                if (resourceString==null || !resourceString.startsWith(context.getPackageName()))
                {
                    idUsed = false;
                }
            }
            catch (Resources.NotFoundException notFound)
            {
                idUsed = false;
            }
            catch (NullPointerException NPE)
            {
                idUsed = false;
            }

        }
        return id;
    }
}
