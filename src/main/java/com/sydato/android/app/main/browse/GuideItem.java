/*
 * Describes a guide entry of the browse list: a version, start and end dates, a URL, a venue, a
 * product identifier and the minimum Android app version. It can be built from a JSONObject, where
 * missing fields take optInt and optString defaults, or from a Map, whose values are cast
 * directly. The nested Venue can be read from a streaming JsonReader or from a JSONObject.
 * needsAppUpdate compares minAppVersion with the integer resource gb_version.
 */
package com.sydato.android.app.main.browse;

import android.content.Context;
import android.util.Log;

import com.sydato.android.R;
import com.sydato.android.json.JsonReader;
import com.sydato.android.xml.types.DateUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideItem extends BrowseItem implements Serializable {
	public final int guideVersion;
	public final Date startDate;
	public final Date endDate;
	public final String gb_url;
	public final Venue venue;
	public final String productIdentifier;
	public final int minAppVersion;

    private static Date parseDate(String tString) {
        // Dates arrive without a zone marker; appending "Z" makes the ISO 8601 parser read them as
        // UTC.
        return tString == null ? null : DateUtil.iso8601WithT_ToDate(tString + "Z");
    }

    private static String  formatDate(Date date) {
        // The reverse of parseDate: the "Z" is stripped from the formatted text so the output
        // matches the stored form.
        return DateUtil.iso8601WithT_Formatter.format(date).replace("Z","");
    }

	public boolean needsAppUpdate(Context context) {
        int appVersion = context.getResources().getInteger(R.integer.gb_version);
        // For example, gb_version 5 and minAppVersion 7 give true, while equal values give false.
        return appVersion < minAppVersion;
    }

    public GuideItem(JSONObject json) throws JSONException {
		super("guide", json);

        // optInt yields 0 for a missing key, so an absent minAppVersion-Android gives a minimum of
        // 0.
        this.guideVersion        = json.optInt("guideVersion");
        this.startDate           = parseDate(json.optString("startDate"));
        this.endDate             = parseDate(json.optString("endDate"));
        this.gb_url              = json.optString("gb_url");
        this.venue               = Venue.parseVenue(json.optJSONObject("venue"));
        this.productIdentifier   = json.optString("productIdentifier");
        this.minAppVersion       = json.optInt("minAppVersion-Android");
    }
    
    public GuideItem(Map<String, Object> json) {
    	super("guide", json);
    	
    	// Unboxing a missing Integer throws NullPointerException, and a value of another type
    	// throws ClassCastException; venue must already be a Venue object in the map.
    	this.guideVersion        = (Integer) json.get("guideVersion");
        this.startDate           = parseDate((String) json.get("startDate"));
        this.endDate             = parseDate((String) json.get("endDate"));
        this.gb_url              = (String) json.get("gb_url");
        this.venue               = (Venue) json.get("venue");
        this.productIdentifier   = (String) json.get("productIdentifier");
        this.minAppVersion       = (Integer) json.get("minAppVersion-Android");
    }

    public static class Venue implements Serializable {
        public final String city;
        public final String state;
        public final String name;
        public final String zipcode;

        public static Venue readVenue(JsonReader reader) throws IOException {
            reader.beginObject();

            String city = null;
            String state = null;
            String name = null;
            String zipcode = null;

            try {
                while (reader.hasNext()) {
                    String fieldName = reader.nextName();

                    // JSON nulls are skipped before the field check, so those fields stay null
                    // instead of failing in nextString.
                    if (reader.peek() == JsonReader.JsonToken.NULL) {
                        reader.skipValue();
                        continue;
                    }
                    if (fieldName.equals("city")) {
                        city = reader.nextString();
                    } else if (fieldName.equals("state")) {
                        state = reader.nextString();
                    } else if (fieldName.equals("name")) {
                        name = reader.nextString();
                    } else if (fieldName.equals("zipcode")) {
                        zipcode = reader.nextString();
                    } else {
                        // Unknown fields are skipped so that the reader is positioned at the next
                        // name.
                        reader.skipValue();
                    }
                }
            } catch (EOFException e) {
                Log.e("test", e.getMessage());
            }
            
            reader.endObject();
            
            return new Venue(city, state, name, zipcode);
        }
        
    	private static Venue parseVenue(JSONObject json) {
    		return json == null ? null : new Venue(json);
    	}
    	
        public Venue(JSONObject json) {
            // optString gives an empty string for a missing field, whereas readVenue leaves
            // missing fields null.
            this.city          = json.optString("city");
            this.state         = json.optString("state");
            this.name          = json.optString("name");
            this.zipcode       = json.optString("zipcode");
        }
        
        private Venue(String city, String state, String name, String zipcode) {
        	this.city = city;
        	this.state = state;
        	this.name = name;
        	this.zipcode = zipcode;
        }
    }
}
