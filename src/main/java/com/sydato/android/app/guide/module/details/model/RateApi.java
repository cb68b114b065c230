/*
 * Retrofit interface for the rating service. It has a GET that reads rating totals and a
 * form-encoded POST that submits one rating, both addressed by object id, type and the guide's
 * product identifier in the path.
 */
package com.sydato.android.app.guide.module.details.model;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RateApi {

    @GET("/service/v2/guides/{productIdentifier}/ratings/")
    Ratings getRatings(@Query("objID") long id, @Query("type") String type,
            @Path("productIdentifier") String productIdentifier);

    @FormUrlEncoded
    @POST("/service/v2/guides/{productIdentifier}/rate/")
    Ratings rate(@Field("rating") int rating, @Field("objID") long id, @Field("type") String type,
            @Path("productIdentifier") String productIdentifier);
}
