package com.sydato.android.api;

import android.content.Context;

import com.sydato.android.app.api.ApiUtils;
import com.squareup.okhttp.apache.OkApacheClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * The request is its own ResponseHandler: client.execute hands the response back to
 * handleResponse.
 */
public abstract class Request<T> implements ResponseHandler<T> {

    private final HttpClient client;
    private final HttpParams params;

    protected final Context context;


    protected Request(Context context) {
        this.client = new OkApacheClient();
        this.params = new BasicHttpParams();
        this.context = context;
    }


    protected abstract HttpUriRequest getRequest();

    @Override
    public abstract T handleResponse(HttpResponse httpResponse);


    public T execute(Context context) {
        try {
            HttpUriRequest request = getRequest();

            // addParameter values reach the request only as these HttpParams; nothing in this
            // class adds them to the URL or body.
            request.setParams(this.params);
            // Headers come from the context passed to execute, not the one given to the
            // constructor.
            ApiUtils.setHeaders(request, context);

            return client.execute(request, this);

        }catch (IOException e) {
            // Only IOException is wrapped; runtime exceptions thrown by handleResponse propagate
            // unchanged.
            throw new ConnectionError(e);
        }
    }


    public void addParameter(String key, String value) {
        this.params.setParameter(key, value);
    }


    public static class Error extends RuntimeException {
        public Error(Throwable throwable) {
            super(throwable);
        }
    }


    public static class ConnectionError extends Error {
        public ConnectionError(Throwable throwable) {
            super(throwable);
        }
    }

}
