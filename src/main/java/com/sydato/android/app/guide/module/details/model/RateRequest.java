/*
 * Sends the rate call through PostRequest rather than Retrofit. The URL comes from the url_rate
 * resource filled with the guide's product identifier, and the setters add rating, type and objID
 * as parameters. handleResponse reads the whole response body into a string, parses it as JSON,
 * and builds Ratings from it.
 */
package com.sydato.android.app.guide.module.details.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.api.PostRequest;
import com.sydato.android.api.Request;
import com.sydato.android.guide.Guide;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class RateRequest extends PostRequest<Ratings> {

    @Override
    public Ratings handleResponse(HttpResponse response) {
        try {
            final InputStream s = response.getEntity().getContent();
            final String r = IOUtils.toString(s);
            final JSONObject o = new JSONObject(r);
            return Ratings.fromJson(o);
        } catch (IOException e) {
            // Read failures become a ConnectionError, while malformed JSON or a missing key
            // becomes an unchecked RuntimeException.
            throw new Request.ConnectionError(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setRating(final int rating) {
        addParameter("rating", String.valueOf(rating));
    }

    public void setType(final String type) {
        addParameter("type", type);
    }

    public void setId(final long id) {
        addParameter("objID", String.valueOf(id));
    }

    public RateRequest(final Guide guide, final Context context) {
        super(context.getString(R.string.url_rate, guide.getProductIdentifier()), context);
    }

}
