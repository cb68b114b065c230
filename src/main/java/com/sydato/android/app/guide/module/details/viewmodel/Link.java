/*
 * Parses one link entry from JSON and carries the fields a link row shows: title, subtitle, bundle
 * image URI, target string, optional rank and a position marker. Entries with a start key are
 * treated as events and get a formatted date subtitle. Other entries take their label as the
 * subtitle. Links order by rank, with unranked links placed before ranked ones.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.bundle.GuideBundle;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class Link implements Comparable<Link> {
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int MIDDLE = 2;
    /**
     * Equals 3, distinct from the other three markers, and is used for a list that holds a single
     * link.
     */
    public static final int SOLO = BOTTOM + MIDDLE;
    /**
     * Event times in the JSON must match this pattern, or parsing throws.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    private String subtitle;
    private String title;
    private String gbUri;
    private Uri image;
    private Integer rank;
    private int position;

    public static Link parse(JSONObject json, GuideBundle bundle, Context context) throws JSONException {
        // The presence of start alone selects the event path. A plain link needs a label key
        // instead.
        return json.has("start") ? parseEvent(json, bundle, context) : parseDefault(json, bundle);
    }

    private static Link parseDefault(JSONObject json, GuideBundle bundle) throws JSONException {
        Link link = parseCommon(json, bundle);

        link.setSubtitle(json.getString("label"));

        return link;
    }

    private static Link parseEvent(JSONObject json, GuideBundle bundle, Context context) throws JSONException {
        Link link = parseCommon(json, bundle);

        link.setSubtitle(getEventSubtitle(json, context));

        return link;
    }

    /**
     * image, title and gb_url are required keys and throw JSONException when missing. An empty
     * image name gives a null image, and rank is set only when present.
     */
    private static Link parseCommon(JSONObject json, GuideBundle bundle) throws JSONException {
        final Link link = new Link();

        final String imageString = json.getString("image");
        link.setImage(TextUtils.isEmpty(imageString) ? null : bundle.getFileUri(imageString));

        link.setTitle(json.getString("title"));

        link.setGbUri(json.getString("gb_url"));

        if (json.has("rank")) {
            link.setRank(json.getInt("rank"));
        }

        return link;
    }

    private static String getEventSubtitle(JSONObject eventJson, Context context) throws JSONException {
        final String startString = eventJson.getString("start");
        // optString returns an empty string when end is missing, which leads to a start-only
        // subtitle.
        final String endString = eventJson.optString("end");

        final LocalDateTime start = FORMATTER.parseLocalDateTime(startString);
        final LocalDateTime end = TextUtils.isEmpty(endString) ? null : FORMATTER.parseLocalDateTime(eventJson.getString("end"));

        final String subtitle;
        if (end == null) {
            // Without an end, the subtitle shows only the start, formatted relative to today's
            // date.
            subtitle = ScheduleUtil.getDateTimeString(context, start, LocalDate.now());
        } else {
            subtitle = ScheduleUtil.getRangeStringWithDate(context, start, end);
        }

        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasSubtitle() {
        return !TextUtils.isEmpty(subtitle);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean hasImage() {
        return image != null;
    }

    public Uri getImage() {
        return image;
    }

    public void setImage(Uri image) {
        this.image = image;
    }

    public boolean hasGbUri() {
        return !TextUtils.isEmpty(gbUri);
    }

    public String getGbUri() {
        return gbUri;
    }

    public void setGbUri(String gbUri) {
        this.gbUri = gbUri;
    }

    public boolean hasRank() {
        return rank != null;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Marks where the link sits in its list. For size 3, index 0 is TOP, 1 is MIDDLE and 2 is
     * BOTTOM. For size 2 the two links are TOP and BOTTOM, and size 1 is always SOLO.
     */
    public void setPosition(int i, int size) {
        if (size == 1) {
            position = SOLO;
        } else if (i == 0) {
            position = TOP;
        } else if (i == size - 1) {
            position = BOTTOM;
        } else {
            position = MIDDLE;
        }
    }

    @Override
    public int compareTo(Link another) {
        int result;
        if (!hasRank()) {
            result = another.hasRank() ? -1 : 0;
        } else {
            result = another.hasRank() ? rank.compareTo(another.rank) : 1;
        }
        return result;
    }
}
