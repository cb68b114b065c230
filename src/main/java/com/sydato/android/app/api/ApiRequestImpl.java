/*
 * Wraps a subclass's synchronous executeRequest() so that a RetrofitError becomes an ApiResponse
 * carrying the error from ApiUtil.parseError. Any other exception still propagates to the caller.
 */
package com.sydato.android.app.api;

import retrofit.RetrofitError;

public abstract class ApiRequestImpl<T> implements ApiRequest<T> {

    protected abstract T executeRequest(Api api);

    public ApiResponse<T> execute(Api api) {
        ApiResponse<T> response;
        try {
            T result = executeRequest(api);
            response = new ApiResponse<>(result);
        } catch (RetrofitError error) {
             ErrorResponse errorResponse = ApiUtil.parseError(error);
             response = new ApiResponse<>(errorResponse);
        }
        return response;
    }

}
