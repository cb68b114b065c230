/*
 * A Retrofit interface with one asynchronous GET, which delivers an album's photos to the
 * callback.
 */
package com.sydato.android.app.guide.module.photo;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Photo albums on the normal (gearsServer) server; made by ApiUtil.newPhotoApi. The response is
 * the album's photos as a JSON array, read by GetAlbumResponse.Deserializer.
 */
public interface PhotoApi {

    /**
     * The album id goes in the query, as in /guides/{productIdentifier}/photos/?album=7.
     */
    @GET("/guides/{productIdentifier}/photos/")
    void getAlbum(@Path("productIdentifier") String productIdentifier, @Query("album") long albumId, Callback<GetAlbumResponse> callback);
}
