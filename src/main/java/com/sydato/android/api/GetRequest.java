/*
 * Supplies a single HttpGet to Request. It is built once in the constructor and returned unchanged
 * on every getRequest call; Request.execute adds the parameters and headers.
 */
package com.sydato.android.api;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class GetRequest<T> extends Request<T> {

    private final HttpGet get;


    protected GetRequest(String url, Context context) {
        super(context);
        this.get = new HttpGet(url);
    }


    @Override
    protected HttpUriRequest getRequest() {
        return this.get;
    }

}
