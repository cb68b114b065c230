/*
 * Callback contract a ScheduledRestartingQueue drives: onPreExecute once when queued, execute on
 * the worker, possibly several times, then onSuccess or onError.
 */
package com.sydato.android.app.requestqueue;

/**
 * Work for a ScheduledRestartingQueue. onPreExecute, onSuccess and onError run on the main
 * thread; execute runs on the queue's worker thread.
 *
 * @param <S> the data of a success
 * @param <E> the data of an error
 */
public interface Request<S, E> {

    void onPreExecute();

    Response<S, E> execute();

    void onSuccess(S data);

    void onError(E error);
}
