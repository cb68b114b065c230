/*
 * Holds the photos of one album in the order the server sent them, together with a map from each
 * photo's id to its position in that list. Only the nested Deserializer fills it, through add. The
 * getters return the live collections, not copies.
 */
package com.sydato.android.app.guide.module.photo;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sydato.android.appguidedatabase.GuidePhoto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The photos of one album in the server's order, and for each photo id its position in that
 * order.
 */
public class GetAlbumResponse {

    private final List<GuidePhoto> photos = new ArrayList<GuidePhoto>();
    private final Map<Long, Integer> indices = new HashMap<Long, Integer>();

    public List<GuidePhoto> getPhotos() {
        return photos;
    }

    public Map<Long, Integer> getIndices() {
        return indices;
    }

    private void add(GuidePhoto photo) {
        // The index is read before the photo is appended, so it equals the photo's position; for
        // example, the third accepted photo maps to 2. If an id appears twice, the map keeps the
        // later position while the list keeps both photos.
        indices.put(photo.getId(), photos.size());
        photos.add(photo);
    }

    /**
     * Reads [ {"id", "url", "thumbnail", "caption"}, ... ]. Entries without an id or url are
     * skipped; a photo without a thumbnail uses its url for the thumbnail.
     */
    public static class Deserializer implements JsonDeserializer<GetAlbumResponse> {

        @Override
        public GetAlbumResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            GetAlbumResponse response = new GetAlbumResponse();
            // Only a top-level value that is not an array fails the whole parse; bad entries
            // inside the array are skipped one by one.
            if (json == null || !json.isJsonArray()) {
                throw new JsonParseException("album: array expected");
            }
            JsonArray array = json.getAsJsonArray();
            for (JsonElement element : array) {
                if (!element.isJsonObject()) continue;
                JsonObject object = element.getAsJsonObject();
                String url = getString(object, "url");
                String id = getString(object, "id");
                // Entries with a null or missing url or id are dropped without an error.
                if (url == null || id == null) continue;

                String thumbnail = getString(object, "thumbnail");
                GuidePhoto photo = new GuidePhoto();
                // An id that is not numeric makes Long.parseLong throw NumberFormatException,
                // which is not caught here.
                photo.setId(Long.parseLong(id));
                photo.setUrl(url);
                // For example, {"id":"5","url":"u"} gets "u" as its thumbnail as well.
                photo.setThumbnail(thumbnail != null ? thumbnail : url);
                photo.setCaption(getString(object, "caption"));
                response.add(photo);
            }
            return response;
        }

        private static String getString(JsonObject object, String name) {
            JsonElement element = object.get(name);
            if (element == null || element.isJsonNull()) return null;
            // A JSON number comes back as its text, so an id sent as 42 reads as "42". An object
            // or array value makes getAsString throw.
            return element.getAsString();
        }
    }
}
