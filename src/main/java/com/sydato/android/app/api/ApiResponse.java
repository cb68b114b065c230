/*
 * Holds either a result or an error. successful() depends only on the error being null, so a
 * successful response may still carry a null result.
 */
package com.sydato.android.app.api;

public class ApiResponse<T> {
    private final T response;
    private final ErrorResponse error;

    public boolean successful()
    {
        return null == error;
    }

    public T getResponse() {
        return response;
    }

    public ErrorResponse getError() {
        return error;
    }

    public ApiResponse(ErrorResponse error) {
        this.response = null;
        this.error = error;
    }

    public ApiResponse(T response) {
        this.response = response;
        this.error = null;
    }

}
