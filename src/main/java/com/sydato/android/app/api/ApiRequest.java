/*
 * A single API call run against an Api instance, producing either a result or an error.
 */
package com.sydato.android.app.api;

public interface ApiRequest<T> {

    ApiResponse<T> execute(Api api);

}
