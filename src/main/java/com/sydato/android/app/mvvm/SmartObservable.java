/*
 * Value holder with an observer list. setData and clearData store a value and push it to every
 * observer. addObserver registers an observer at most once and pushes the current value straight
 * away, so a late observer never waits for the next change.
 */
package com.sydato.android.app.mvvm;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a value and tells its observers whenever it is set. An observer added later is given the
 * current value at once.
 */
public class SmartObservable<T> {

    private final List<SmartObserver<T>> observers = new ArrayList<SmartObserver<T>>();
    private T data;

    public SmartObservable() {
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        notifyObservers();
    }

    /** Drops the value without going through a subclass's setData, which may persist what it is given. */
    public void clearData() {
        data = null;
        notifyObservers();
    }

    public void addObserver(SmartObserver<T> observer) {
        if (observer == null) {
            // A null observer is ignored rather than stored.
            return;
        }
        // Adding the same observer twice keeps one entry but still pushes the current value again.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        // Also happens while data is null, so observers must accept null.
        observer.update(data);
    }

    public void deleteObserver(SmartObserver<T> observer) {
        observers.remove(observer);
    }

    public void deleteObservers() {
        observers.clear();
    }

    public void notifyObservers() {
        // A copy, since observers may remove themselves while being told.
        for (SmartObserver<T> observer : new ArrayList<SmartObserver<T>>(observers)) {
            observer.update(data);
        }
    }
}
