/*
 * Builds and caches one Retrofit RestAdapter per process, which DetailsModel uses to create its
 * RateApi. The adapter points at the server named by a string resource, sends requests through
 * OkHttp with logging off, and runs ApiUtils.setHeaders on every outgoing request.
 */
package com.sydato.android.app.guide.module.details.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.api.ApiUtils;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ApiAdapterProvider {

    private static class RequestInterceptor implements retrofit.RequestInterceptor {

        private final Context context;

        @Override
        public void intercept(final RequestFacade request) {
            ApiUtils.setHeaders(request, context);
        }

        private RequestInterceptor(final Context context) {
            this.context = context;
        }
    }

    /**
     * Created on the first get call and reused afterwards; the interceptor keeps the context from
     * that first call, and contexts passed to later calls are ignored.
     */
    private static RestAdapter adapter;

    public static RestAdapter get(final Context context) {
        if (adapter == null) {
            adapter = init(context);
        }
        return adapter;
    }

    private static RestAdapter init(final Context context) {
        final OkHttpClient client = new OkHttpClient();
        return new RestAdapter.Builder()
                .setServer(context.getString(R.string.gearsServer))
                .setClient(new OkClient(client))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new RequestInterceptor(context))
                .build();
    }

}
