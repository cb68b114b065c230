/*
 * Builds a guide's metadata from a JSON object, a redeem XML document or a downloaded guide's
 * database. Each source is turned into one JSONObject and passed to read(), which sets every
 * field. The fields are public and mutable, and the copy constructor copies each one. getName,
 * getDateString and getTheme derive display values from the fields.
 */
package com.sydato.android.xml.types;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.bundle.GuideBundleFactory;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A guide's metadata. The same keys are read from a catalogue or redeem JSON object, from a
 * redeem XML document (one element per key, the venue as a nested element) and from the
 * key/value table guidebook_options of a downloaded guide's guide.db (the venue as JSON text).
 * Dates are zone-less ISO 8601 with a T separator, read as UTC, as in the catalogue.
 */
public class GuideSummary {

    public String productIdentifier;
    public String id;
    public String name;
    public String shortName;
    public String description;
    public String twitterHash;
    public String gbUrlSchedule;
    /**
     * Never null after read(): an absent zone becomes UTC, and dateTimeZone is always the Joda
     * form of the same zone.
     */
    public TimeZone timeZone;
    public DateTimeZone dateTimeZone;
    public Date startDate;
    public Date endDate;
    public Location location;
    public boolean allowRating;
    public boolean hasTheme;
    public boolean mysSyncing;
    public boolean sharing;
    public int themeId;
    public int bundleVersion;
    public int guideVersion;
    public int minAppVersion;

    /**
     * Copies references, so the copy shares the same Date, TimeZone and Location objects as the
     * original.
     */
    public GuideSummary(GuideSummary other) {
        productIdentifier = other.productIdentifier;
        id = other.id;
        name = other.name;
        shortName = other.shortName;
        description = other.description;
        twitterHash = other.twitterHash;
        gbUrlSchedule = other.gbUrlSchedule;
        timeZone = other.timeZone;
        dateTimeZone = other.dateTimeZone;
        startDate = other.startDate;
        endDate = other.endDate;
        location = other.location;
        allowRating = other.allowRating;
        hasTheme = other.hasTheme;
        mysSyncing = other.mysSyncing;
        sharing = other.sharing;
        themeId = other.themeId;
        bundleVersion = other.bundleVersion;
        guideVersion = other.guideVersion;
        minAppVersion = other.minAppVersion;
    }

    public GuideSummary(JSONObject json) throws IOException {
        read(json);
    }

    public GuideSummary(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Skips to the first start tag, the guide's root element, whose children read() then takes
        // as keys.
        while (xpp.next() != XmlPullParser.START_TAG) {
            if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No guide element");
            }
        }
        read(readElement(xpp));
    }

    /**
     * Reads the summary of the downloaded guide from its guide.db.
     */
    public GuideSummary(String productIdentifier, Context context) {
        GuideBundle bundle = GuideBundleFactory.get(productIdentifier, context);
        JSONObject json = new JSONObject();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(bundle.getFilePath("guide.db"), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try {
            Cursor c = db.query("guidebook_options", new String[] {"key", "value"}, null, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    // Every value goes in as a string. org.json's optBoolean and optInt in read()
                    // convert text such as true or 12, and readVenue() parses the venue's JSON
                    // text.
                    json.put(c.getString(0), c.getString(1));
                }
            } finally {
                c.close();
            }
            read(json);
        } catch (JSONException e) {
            // The constructor declares no checked exceptions, so JSON and venue errors come out as
            // RuntimeException.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            db.close();
        }
        // Set after read(), so it replaces whatever productIdentifier the table held, or the null
        // read() gave when the table held none.
        this.productIdentifier = productIdentifier;
    }

    /**
     * Reads the children of the current element into a JSON object. A text-only child becomes a
     * string value, and a child with elements becomes a nested object of their texts: <name> Expo
     * </name><venue><city>Hall</city></venue> gives name Expo and venue {city: Hall}. Text beside
     * sub-elements is dropped, and nextText() throws if a grandchild has elements of its own.
     */
    private static JSONObject readElement(XmlPullParser xpp) throws XmlPullParserException, IOException {
        JSONObject json = new JSONObject();
        try {
            while (xpp.next() != XmlPullParser.END_TAG) {
                if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("Unexpected end of document");
                }
                if (xpp.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String key = xpp.getName();
                StringBuilder text = new StringBuilder();
                JSONObject child = null;
                while (xpp.next() != XmlPullParser.END_TAG) {
                    if (xpp.getEventType() == XmlPullParser.TEXT) {
                        text.append(xpp.getText());
                    } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                        if (child == null) {
                            child = new JSONObject();
                        }
                        String childKey = xpp.getName();
                        child.put(childKey, xpp.nextText());
                    }
                }
                // A repeated key overwrites the earlier value.
                json.put(key, child != null ? child : text.toString().trim());
            }
        } catch (JSONException e) {
            throw new XmlPullParserException(e.getMessage());
        }
        return json;
    }

    private void read(JSONObject json) throws IOException {
        productIdentifier = optString(json, "productIdentifier");
        id = optString(json, "id");
        name = optString(json, "name");
        shortName = optString(json, "shortName");
        description = optString(json, "description");
        twitterHash = optString(json, "twitterHash");
        gbUrlSchedule = optString(json, "gbUrlSchedule");
        String zone = optString(json, "timeZone");
        // TimeZone.getTimeZone falls back to GMT for an ID it does not know, so a bad zone string
        // does not fail here.
        timeZone = zone == null ? TimeZone.getTimeZone("UTC") : TimeZone.getTimeZone(zone);
        dateTimeZone = DateTimeZone.forTimeZone(timeZone);
        startDate = parseDate(optString(json, "startDate"));
        endDate = parseDate(optString(json, "endDate"));
        // Always a Location, even with no venue, because readVenue never returns null.
        location = new Location(readVenue(json));
        allowRating = json.optBoolean("allowRating");
        mysSyncing = json.optBoolean("mysSyncing");
        // Sharing is on unless the data says false; the other flags and numbers default to false
        // and 0.
        sharing = json.optBoolean("sharing", true);
        themeId = json.optInt("themeId");
        // Derived, not read: any non-zero themeId marks a themed guide.
        hasTheme = themeId != 0;
        bundleVersion = json.optInt("bundleVersion");
        guideVersion = json.optInt("guideVersion");
        minAppVersion = json.optInt("minAppVersion-Android");
    }

    /**
     * The venue is an object from JSON and XML but JSON text from the database. Text that isn't
     * valid JSON raises IOException, and a missing or empty venue yields an empty object.
     */
    private static JSONObject readVenue(JSONObject json) throws IOException {
        Object venue = json.opt("venue");
        if (venue instanceof JSONObject) {
            return (JSONObject) venue;
        }
        if (venue instanceof String && ((String) venue).length() > 0) {
            try {
                return new JSONObject((String) venue);
            } catch (JSONException e) {
                throw new IOException("Bad venue: " + venue);
            }
        }
        return new JSONObject();
    }

    private static String optString(JSONObject json, String key) {
        // isNull is true for a missing key and for JSON null, so both give null instead of
        // optString's fallback.
        return json.isNull(key) ? null : json.optString(key);
    }

    private static Date parseDate(String date) {
        // Appending Z makes DateUtil read the zone-less text as UTC; null or empty text gives
        // null.
        return TextUtils.isEmpty(date) ? null : DateUtil.iso8601WithT_ToDate(date + "Z");
    }

    public String getName() {
        if (name != null) {
            return name;
        }
        // Falls back from name to shortName to productIdentifier. An empty name is still returned,
        // because only null is skipped.
        return shortName != null ? shortName : productIdentifier;
    }

    public boolean hasStartDate() {
        return startDate != null;
    }

    public boolean hasEndDate() {
        return endDate != null;
    }

    public String getDateString(Context context) {
        if (!hasStartDate()) {
            return null;
        }
        // Null without a start date; with an end date, a range; otherwise the start alone.
        return hasEndDate()
                ? DateUtil.formatDateRange(context, startDate, endDate)
                : DateUtil.formatDateTime(context, startDate);
    }

    public Theme getTheme(Context context) {
        return new Theme(context, productIdentifier);
    }
}
