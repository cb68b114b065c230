/*
 * Immutable outcome of a request, of three kinds made only by the static factories. The private
 * constructor keeps them consistent: only a success carries data and only an error carries an
 * error value.
 */
package com.sydato.android.app.requestqueue;

/**
 * The outcome of Request.execute: a success with data, an error, or a request to run again later.
 */
public class Response<S, E> {

    private enum Kind { SUCCESS, ERROR, RETRY }

    private final Kind kind;
    private final S data;
    private final E error;

    private Response(Kind kind, S data, E error) {
        this.kind = kind;
        this.data = data;
        this.error = error;
    }

    public static <S, E> Response<S, E> success(S data) {
        return new Response<S, E>(Kind.SUCCESS, data, null);
    }

    public static <S, E> Response<S, E> error(E error) {
        return new Response<S, E>(Kind.ERROR, null, error);
    }

    public static <S, E> Response<S, E> retry() {
        return new Response<S, E>(Kind.RETRY, null, null);
    }

    /**
     * A response that is neither success nor retry is an error, and the queue sends it to onError.
     */
    public boolean isSuccess() {
        return kind == Kind.SUCCESS;
    }

    public boolean isRetry() {
        return kind == Kind.RETRY;
    }

    public S getData() {
        return data;
    }

    public E getError() {
        return error;
    }
}
