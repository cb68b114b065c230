/*
 * Process-wide registry holding one observable per album id, so observers can subscribe to and be
 * notified about a single album. Observables are created on first use by any public method and are
 * never removed.
 */
package com.sydato.android.app.guide.module.photo;

import com.sydato.android.app.mvvm.SmartObservable;
import com.sydato.android.app.mvvm.SmartObserver;

import java.util.HashMap;
import java.util.Map;

public class AlbumState {

    private static AlbumState ourInstance = new AlbumState();

    private final Map<Long, SmartObservable> observables = new HashMap<>();

    public static AlbumState getInstance() {
        return ourInstance;
    }

    private AlbumState() {
        // singleton
    }

    public void addObserver(long albumId, SmartObserver o) {
        getObservable(albumId).addObserver(o);
    }

    public void deleteObserver(long albumId, SmartObserver o) {
        getObservable(albumId).deleteObserver(o);
    }

    public void notifyChanged(long albumId) {
        getObservable(albumId).notifyObservers();
    }

    /**
     * Creates the observable on first access, so notifying an album nobody observes just creates
     * an empty one.
     */
    private SmartObservable getObservable(long albumId) {
        if (!observables.containsKey(albumId)) {
            observables.put(albumId, new SmartObservable());
        }
        return observables.get(albumId);
    }
}
