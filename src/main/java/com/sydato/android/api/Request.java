/*
 * Sends an Apache-style HTTP request through an OkHttp-backed client and lets a subclass turn the
 * response into a result. The subclass supplies the request through getRequest and parses the
 * reply in handleResponse. execute attaches the collected parameters and headers, then passes this
 * object to the client as its ResponseHandler, so handleResponse is called with the response.
 * addParameter calls must come before execute for their values to be sent.
 */
package com.sydato.android.api;

import android.content.Context;

import com.sydato.android.app.api.ApiUtils;
import com.squareup.okhttp.apache.OkApacheClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public abstract class Request<T> implements ResponseHandler<T> {

    private final HttpClient client;
    private final HttpParams params;
    /**
     * Kept alongside params because HttpParams holds one value per key, while this list keeps
     * every pair. For example, addParameter("a","1") then addParameter("a","2") leaves params with
     * a=2 and the form body as a=1&a=2.
     */
    private final List<NameValuePair> form = new ArrayList<NameValuePair>();

    protected final Context context;


    protected Request(Context context) {
        this.client = new OkApacheClient();
        this.params = new BasicHttpParams();
        this.context = context;
    }


    protected abstract HttpUriRequest getRequest();

    @Override
    public abstract T handleResponse(HttpResponse httpResponse);


    /**
     * Headers come from the context passed here, not from the context field.
     */
    public T execute(Context context) {
        try {
            HttpUriRequest request = getRequest();

            // addParameter values go in as these HttpParams, and as the form body of a POST.
            request.setParams(this.params);
            // UrlEncodedFormEntity's UnsupportedEncodingException is an IOException, so it also
            // ends up as ConnectionError.
            if (request instanceof HttpEntityEnclosingRequest) {
                ((HttpEntityEnclosingRequest) request).setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            }
            ApiUtils.setHeaders(request, context);

            return client.execute(request, this);

        }catch (IOException e) {
            throw new ConnectionError(e);
        }
    }


    public void addParameter(String key, String value) {
        this.params.setParameter(key, value);
        form.add(new BasicNameValuePair(key, value));
    }


    /**
     * This is separate from ApiRequest.Error; catching one does not catch the other.
     */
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
