/*
 * Keeps one app-wide list of guides that mixes finished guides read from disk with
 * GuideDownloading placeholders. initialize rebuilds the finished part from the bundle
 * directories, put and remove edit single entries, and the onEvent handlers turn download events
 * into placeholders, counter updates and replacements. Every read and write of the list holds the
 * instance's lock. GuideSetUpdated is posted outside the lock after each change, so listeners
 * never run while holding it.
 */
package com.sydato.android.guide;

import android.content.Context;
import android.util.Log;

import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.bundle.GuideBundleFactory;
import com.sydato.android.event.guide.download.GuideSaveComplete;
import com.sydato.android.event.guide.download.GuideSaveFailed;
import com.sydato.android.event.guide.download.GuideSaveProgress;
import com.sydato.android.event.guide.download.GuideSaveStarted;
import com.sydato.android.event.guide.download.GuideSizeReceived;
import com.sydato.android.xml.types.GuideSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The guides on this device: every valid bundle under the guides directory, plus the guides
 * that are still downloading. A single shared instance; initialize() reads the disk again.
 * It follows the save events itself, on the posting thread, so a saved guide is in the set
 * before anyone on the main thread hears of it.
 */
public class GuideSet implements Iterable<Guide> {

    private static final String TAG = "GuideSet";
    private static GuideSet instance = new GuideSet();

    static {
        // The instance is registered on the event bus when the class is first loaded, so download
        // events are heard only after something has used GuideSet.
        EventBus.getDefault().register(instance);
    }

    private final List<Guide> guides = new ArrayList<Guide>();

    public static GuideSet get() {
        return instance;
    }

    /**
     * Reloads the downloaded guides from storage. Guides still downloading are kept.
     */
    public static void initialize(Context context) {
        // Disk reading happens outside the lock, so other threads keep querying the old list
        // meanwhile.
        List<Guide> loaded = new ArrayList<Guide>();
        for (File directory : GuideBundle.getGuideBundleDirectories(context)) {
            // The directory name is used as the product identifier.
            Guide guide = load(directory.getName(), context);
            if (guide != null) {
                loaded.add(guide);
            }
        }

        synchronized (instance) {
            for (Guide guide : instance.guides) {
                // A placeholder survives the reload unless a finished bundle for the same product
                // was found on disk, in which case the loaded guide wins.
                if (guide instanceof GuideDownloading && !containsProductIdentifier(loaded, guide.getProductIdentifier())) {
                    loaded.add(guide);
                }
            }
            instance.guides.clear();
            instance.guides.addAll(loaded);
        }
        new GuideSetUpdated().post();
    }

    private static Guide load(String productIdentifier, Context context) {
        GuideBundle bundle = GuideBundleFactory.get(productIdentifier, context);
        // Only bundles that exist and hold guide.db count; anything else is skipped without
        // logging.
        if (!bundle.exists() || !bundle.getFile(Guide.DATABASE_FILE).exists()) {
            return null;
        }
        try {
            return new Guide(bundle, new GuideSummary(productIdentifier, context));
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not read guide " + productIdentifier, e);
            return null;
        }
    }

    private static boolean containsProductIdentifier(List<Guide> list, String productIdentifier) {
        for (Guide guide : list) {
            if (guide.getProductIdentifier().equals(productIdentifier)) {
                return true;
            }
        }
        return false;
    }

    public synchronized int size() {
        return guides.size();
    }

    /**
     * Positions refer to the list at the moment of the call, so a change between size() and get()
     * can shift them.
     */
    public synchronized Guide get(int position) {
        return guides.get(position);
    }

    public synchronized Guide get(String productIdentifier) {
        for (Guide guide : guides) {
            if (guide.getProductIdentifier().equals(productIdentifier)) {
                return guide;
            }
        }
        return null;
    }

    /**
     * True for a downloaded guide and for one still downloading.
     */
    public synchronized boolean contains(int guideId) {
        return getWithId(guideId) != null;
    }

    public synchronized Guide getDownloadedWithId(int guideId) {
        Guide guide = getWithId(guideId);
        // Placeholders are hidden here, so a caller gets either a guide with a bundle or null.
        return guide instanceof GuideDownloading ? null : guide;
    }

    private Guide getWithId(int guideId) {
        for (Guide guide : guides) {
            if (guide.getGuideId() == guideId) {
                return guide;
            }
        }
        return null;
    }

    /**
     * Adds the guide, or replaces the one with the same product identifier.
     */
    public void put(Guide guide) {
        // Removing and adding under one lock means no reader sees the product missing or listed
        // twice; the nested synchronized call re-enters the same lock.
        synchronized (this) {
            removeWithoutNotifying(guide.getProductIdentifier());
            guides.add(guide);
        }
        new GuideSetUpdated().post();
    }

    public void remove(String productIdentifier) {
        removeWithoutNotifying(productIdentifier);
        // Posts an update even when nothing matched.
        new GuideSetUpdated().post();
    }

    private synchronized void removeWithoutNotifying(String productIdentifier) {
        Iterator<Guide> iterator = guides.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getProductIdentifier().equals(productIdentifier)) {
                // Removes every entry with the identifier, not just the first.
                iterator.remove();
            }
        }
    }

    public void onEvent(GuideSaveStarted event) {
        // A repeated start for a product already downloading keeps the placeholder and its
        // counters; a start for a finished guide replaces that guide with a fresh placeholder.
        if (!(get(event.productIdentifier) instanceof GuideDownloading)) {
            put(new GuideDownloading(event.productIdentifier, event.guideId, event.name));
        }
    }

    public void onEvent(GuideSizeReceived event) {
        Guide guide = get(event.productIdentifier);
        // Events for a product with no placeholder, e.g. after a failure removed it, are ignored.
        if (guide instanceof GuideDownloading) {
            ((GuideDownloading) guide).setSize(event.size);
        }
    }

    public void onEvent(GuideSaveProgress event) {
        Guide guide = get(event.productIdentifier);
        if (guide instanceof GuideDownloading) {
            ((GuideDownloading) guide).setDownloaded(event.downloaded);
        }
    }

    public void onEvent(GuideSaveComplete event) {
        // The finished guide replaces its placeholder through put, which also notifies listeners.
        put(event.guide);
    }

    public void onEvent(GuideSaveFailed event) {
        // Only a placeholder is removed; a finished guide under the same identifier stays.
        if (get(event.productIdentifier) instanceof GuideDownloading) {
            remove(event.productIdentifier);
        }
    }

    @Override
    public synchronized Iterator<Guide> iterator() {
        // Iterates a copy taken under the lock, so changes made later do not disturb a loop in
        // progress, and remove() on this iterator leaves the set alone.
        return new ArrayList<Guide>(guides).iterator();
    }
}
