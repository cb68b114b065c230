/*
 * Rating totals for one item: the number of ratings and their sum, filled either by Gson through
 * the SerializedName fields or by fromJson from a JSONObject. getAverageRating divides the sum by
 * the count in float; for example, 3 ratings summing 11 give about 3.67.
 */
package com.sydato.android.app.guide.module.details.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Ratings {

    public static Ratings fromJson(final JSONObject json) throws JSONException {
        final int numRatings = json.getInt("num_ratings");
        final int ratingsSum = json.getInt("sum");
        return new Ratings(numRatings, ratingsSum);
    }

    @SerializedName(value = "num_ratings")
    public final int numRatings;

    @SerializedName(value = "sum")
    public final int ratingsSum;

    public float getAverageRating() {
        return (float) ratingsSum / numRatings;
    }

    public Ratings(final int numRatings, final int ratingsSum) {
        this.numRatings = numRatings;
        this.ratingsSum = ratingsSum;
    }
}
