/*
 * Supplies a single HttpPost to Request, built once per instance. Because HttpPost carries an
 * entity, Request.execute attaches the url-encoded form from addParameter as its body.
 */
package com.sydato.android.api;

import android.content.Context;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class PostRequest<T> extends Request<T> {

    private final HttpPost post;


    protected PostRequest(String url, Context context) {
        super(context);
        this.post = new HttpPost(url);
    }


    @Override
    protected HttpUriRequest getRequest() {
        return this.post;
    }

}
