/*
 * Callback through which SmartObservable pushes each new value, which may be null.
 */
package com.sydato.android.app.mvvm;

/**
 * Receives the current value of a SmartObservable each time it changes.
 */
public interface SmartObserver<T> {

    void update(T data);
}
