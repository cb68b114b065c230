/*
 * Stands in for a guide in GuideSet while its bundle downloads, carrying a summary built here and
 * two byte counters. GuideSet creates it when a save starts and updates the counters from later
 * events, possibly on another thread, while screens read them. Volatile makes each write visible
 * to readers without locking. The bundle is null, so callers check for this type before asking for
 * files or databases.
 */
package com.sydato.android.guide;

import com.sydato.android.xml.types.GuideSummary;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A guide whose bundle is still being downloaded. It has no bundle yet; it only knows its
 * identifiers and name, and how far the download has got.
 */
public class GuideDownloading extends Guide {

    /**
     * Both counters stay 0 until the size and progress events arrive, so a reader computing a
     * ratio must handle a size of 0.
     */
    private volatile int size = 0;
    private volatile int downloaded = 0;

    public GuideDownloading(String productIdentifier, int guideId, String name) {
        super(null, makeSummary(productIdentifier, guideId, name));
    }

    /**
     * Builds a summary through GuideSummary's JSON constructor with just these three fields; the
     * id is stored as text so Guide.getGuideId can parse it back, e.g. 7 is stored as "7".
     */
    private static GuideSummary makeSummary(String productIdentifier, int guideId, String name) {
        try {
            JSONObject json = new JSONObject();
            json.put("productIdentifier", productIdentifier);
            json.put("id", String.valueOf(guideId));
            json.put("name", name);
            return new GuideSummary(json);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getSize() {
        return size;
    }

    public int getDownloaded() {
        return downloaded;
    }

    /**
     * Package-private, so only code in this package, such as GuideSet's event handlers, can change
     * the counters.
     */
    void setSize(int size) {
        this.size = size;
    }

    void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }
}
