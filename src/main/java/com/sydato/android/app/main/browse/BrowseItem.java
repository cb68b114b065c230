/*
 * Base type for the grid's serializable items, holding the type, name, id and image URL that
 * guides and categories share. readBrowseItem streams one JSON object into a field map that keeps
 * only listed string and integer keys plus a nested venue. It then builds a GuideItem when the
 * type is "guide" and a CategoryItem otherwise. A second constructor reads the same fields from a
 * JSONObject. The image URL comes from "icon" for guides and "image" for everything else, and is
 * the key used with ImageCache.
 */
package com.sydato.android.app.main.browse;

import android.graphics.Bitmap;

import com.sydato.android.cache.ImageCache;
import com.sydato.android.json.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BrowseItem implements Serializable {

    /**
     * Keys read as strings or ints. Any other key except venue is skipped, so a new field must be
     * listed here before subclasses can find it in the map.
     */
    public static final List<String> stringFields = Arrays.asList("type", "name", "icon", "image", "startDate", "endDate", "gb_url", "productIdentifier", "slug", "filters", "description");
    public static final List<String> intFields = Arrays.asList("id", "guideVersion", "minAppVersion-Android");

    public static final String TYPE_GUIDE = "guide";
    public static final String TYPE_CATEGORY = "category";

    public static final String PARAM_NAME = "NAME";
    public static final String PARAM_CATEGORY = "CATEGORY";
    public static final String PARAM_FILTER = "FILTER";
    public static final String PARAM_FILTERS = "FILTERS";
    public static final String PARAM_QUERY = "QUERY";

    private static final long serialVersionUID = 0L;

    public final String type;
    public final String name;
    public final Integer id;
    public final String imageUrl;

    /**
     * A missing or unrecognized type produces a CategoryItem.
     */
    public static BrowseItem readBrowseItem(JsonReader reader) throws IOException {
        Map<String, Object> fields = readFields(reader);

        return TYPE_GUIDE.equals(fields.get("type")) ? new GuideItem(fields)
                : new CategoryItem(fields);
    }

    /**
     * Returns null when construction throws JSONException.
     */
    private static CategoryItem parseCategoryItem(JSONObject object) {

        CategoryItem item = null;

        try {
            item = new CategoryItem(object);
        } catch (JSONException e) {
            // Do nothing
        }

        return item;
    }

    private static GuideItem parseGuideItem(JSONObject object) {
        GuideItem item = null;

        try {
            item = new GuideItem(object);
        } catch (JSONException e) {
            // Do nothing
        }

        return item;
    }

    private static Map<String, Object> readFields(JsonReader reader) throws IOException {

        Map<String, Object> fields = new HashMap<>();
        reader.beginObject();

        while (reader.hasNext()) {

            final String name = reader.nextName();
            // Null values are skipped, so a null key and an absent key both read as missing from
            // the map and give null in the map constructor.
            if (reader.peek() == JsonReader.JsonToken.NULL) {
                reader.skipValue();
            } else if (stringFields.contains(name)) {
                fields.put(name, reader.nextString());
            } else if (intFields.contains(name)) {
                fields.put(name, reader.nextInt());
            } else if (name.equals("venue")) {
                fields.put(name, GuideItem.Venue.readVenue(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return fields;
    }

    public Bitmap getCachedIcon() {
        return ImageCache.getCached(imageUrl);
    }

    protected BrowseItem(String type, JSONObject object) throws JSONException {

        this.type = type;
        this.name = object.optString("name");
        // optInt gives 0 when the id is absent, whereas the map constructor gives null.
        this.id = object.optInt("id");

        if (type.equals(TYPE_GUIDE)) {
            this.imageUrl = object.optString("icon");
        } else {
            this.imageUrl = object.optString("image");
        }
    }

    protected BrowseItem(String type, Map<String, Object> fields) {

        this.type = type;
        this.name = (String) fields.get("name");
        // The id is an Integer because it is listed in intFields, or null when it was absent or
        // null.
        this.id = (Integer) fields.get("id");

        if (type.equals(TYPE_GUIDE)) {
            this.imageUrl = (String) fields.get("icon");
        } else {
            this.imageUrl = (String) fields.get("image");
        }
    }
}
