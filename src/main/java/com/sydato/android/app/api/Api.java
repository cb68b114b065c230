/*
 * Retrofit service describing the account, profile, attendance, connection and card endpoints.
 * Methods are synchronous: each blocks its thread until the response is converted by the adapter's
 * converter, and failures surface as RetrofitError. Signed-in calls carry the session id as the
 * gbst query parameter, while login and user creation send none. In @Multipart methods each @Part
 * becomes one form part, and Retrofit leaves out any part or query value that is null.
 */
package com.sydato.android.app.api;

import com.sydato.android.app.api.card.CardResponse;
import com.sydato.android.app.api.connection.ConnectionResponse;
import com.sydato.android.app.api.connection.ConnectionsResponse;
import com.sydato.android.app.api.user.LinkAccountResponse;
import com.sydato.android.app.api.user.ProviderAccountObjectResponse;
import com.sydato.android.app.api.user.UpdateProfileResponse;
import com.sydato.android.app.api.user.UserProfileResponse;
import com.sydato.android.app.api.user.UserSignInResponse;
import com.sydato.android.app.guide.module.attendees.CheckInRequest;

import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface Api {

    /**
     * Ends the session named by sid. The session id travels in the query string even though this
     * is a POST.
     */
    @POST("/ua/v1/logout/")
    ServerResponseImpl logout(@Query("gbst") final String sid);

    /**
     * Signs in with a provider name, a bundle and serialized credentials. All three are sent as
     * text parts because there is no session yet.
     */
    @Multipart
    @POST("/ua/v1/login/")
    UserSignInResponse loginIn(@Part("provider") final TypedString provider,
                               @Part("bundle") final TypedString bundle,
                               @Part("credentials") final TypedString credentials);

    /**
     * Registers a new user with the same provider, bundle and credentials triple as login, plus
     * profile fields. The avatar and cover files are optional, and a null file adds no part.
     */
    @Multipart
    @POST("/ua/v1/user/")
    UserSignInResponse createUser(@Part("avatar") final TypedFile avatar,
                                  @Part("cover") final TypedFile cover,
                                  @Part("firstName") final TypedString firstName,
                                  @Part("lastName") final TypedString lastName,
                                  @Part("gender") final TypedString gender,
                                  @Part("provider") final TypedString provider,
                                  @Part("bundle") final TypedString bundle,
                                  @Part("credentials") final TypedString credentials);

    /**
     * Attaches another provider's credentials to the account of the session given by sid.
     */
    @Multipart
    @POST("/ua/v1/profile/account/")
    LinkAccountResponse linkAccount(@Query("gbst") final String sid,
                                    @Part("provider") final TypedString provider,
                                    @Part("bundle") final TypedString bundle,
                                    @Part("credentials") final TypedString credentials);

    /**
     * DELETE carries no body in Retrofit, so the provider and account uuid are sent as query
     * parameters rather than parts.
     */
    @DELETE("/ua/v1/profile/account/")
    LinkAccountResponse unlinkAccount(@Query("gbst") final String sid,
                                      @Query("provider") final String provider,
                                      @Query("uuid") final String uuid);

    /**
     * Sets the email and password on the account stored under the gb path. The provider triple is
     * sent along with the new values.
     */
    @Multipart
    @POST("/ua/v1/profile/account/gb/")
    ProviderAccountObjectResponse changePassword(@Query("gbst") final String sid,
                                                 @Part("provider") final TypedString provider,
                                                 @Part("bundle") final TypedString bundle,
                                                 @Part("credentials") final TypedString credentials,
                                                 @Part("email") final TypedString email,
                                                 @Part("password") final TypedString password);

    /**
     * Updates the profile of the signed-in user. Because null parts are left out, a caller can
     * pass only the fields and images it wants to send.
     */
    @Multipart
    @POST("/ua/v1/profile/")
    UpdateProfileResponse updateProfile(@Query("gbst") final String sid,
                                        @Part("avatar") final TypedFile avatar,
                                        @Part("cover") final TypedFile cover,
                                        @Part("firstName") final TypedString firstName,
                                        @Part("lastName") final TypedString lastName,
                                        @Part("gender") final TypedString gender);

    @GET("/ua/v1/profile/")
    UserProfileResponse getMyProfile(@Query("gbst") final String sid);

    @DELETE("/ua/v1/profile/")
    ServerResponseImpl deleteMyProfile(@Query("gbst") final String sid);

    /**
     * Returns the raw Retrofit Response instead of a converted type, so the caller must read and
     * parse the body itself. Here the guide id is an int, while the attendance calls take it as a
     * String.
     */
    @GET("/ua/v1/guide/{guide_id}/attendees/")
    Response getAttendees(@Path("guide_id") final int guideId,
                          @Query("gbst") final String sid,
                          @Query("since") final long since);

    @GET("/ua/v1/attendance/{guide_id}/")
    CheckInRequest.AttendanceResponse getAttendance(@Path("guide_id") final String guideId, @Query(
            "gbst") final String sid);

    /**
     * The attending value is sent in the query string, and the POST has no parts.
     */
    @POST("/ua/v1/attendance/{guide_id}/")
    ServerResponseImpl setAttendance(@Path("guide_id") final String guideId,
                                @Query("gbst") final String sid,
                                @Query("attending") final String attending);

    /**
     * Fetches the user's connections, passing since as a query value. The result is built by
     * ConnectionsResponseDeserializer, which is registered in ApiUtil.GSON.
     */
    @GET("/ua/v1/connection/")
    ConnectionsResponse getConnections(@Query("gbst") final String sid,
                                       @Query("since") final long since);

    /**
     * Edit and delete share the same path and differ by the action query value. Edit also sends a
     * note as a multipart part. ts is sent with every connection and card call.
     */
    @Multipart
    @POST("/ua/v1/connection/{user_id}/")
    ConnectionResponse editConnection(@Path("user_id") final String userId,
                                      @Query("gbst") final String sid,
                                      @Query("ts") final long timeStamp,
                                      @Query("action") final String action,
                                      @Part("note") final TypedString note);

    @POST("/ua/v1/connection/{user_id}/")
    ConnectionResponse deleteConnection(@Path("user_id") final String userId,
                                        @Query("gbst") final String sid,
                                        @Query("ts") final long timeStamp,
                                        @Query("action") final String action);

    /**
     * guideId is a plain int rather than a TypedString, so Retrofit turns it into a part through
     * the Gson converter, and 42 is sent as the JSON text 42.
     */
    @Multipart
    @POST("/ua/v1/connection/")
    ConnectionResponse createConnection(@Query("gbst") final String sid,
                                        @Query("ts") final long timeStamp,
                                        @Part("user_id") final TypedString userId,
                                        @Part("card_id") final TypedString cardId,
                                        @Part("guide_id") final int guideId,
                                        @Part("greeting") final TypedString greeting);

    /**
     * Uses the same endpoint as createConnection but sends no guide or greeting, so the two differ
     * only in which parts are present.
     */
    @Multipart
    @POST("/ua/v1/connection/")
    ConnectionResponse acceptConnection(@Query("gbst") final String sid,
                                        @Query("ts") final long timeStamp,
                                        @Part("user_id") final TypedString userId,
                                        @Part("card_id") final TypedString cardId);

    /**
     * Uses the same endpoint as createCard but adds a card_id part. A null cardId drops that part,
     * which makes the request identical to createCard.
     */
    @Multipart
    @POST("/ua/v1/card/")
    CardResponse createOrUpdateCard(@Query("gbst") final String sid,
                                    @Query("ts") final long timeStamp,
                                    @Part("card_id") final TypedString cardId,
                                    @Part("title") final TypedString title,
                                    @Part("company") final TypedString company,
                                    @Part("details") final TypedString details);

    @Multipart
    @POST("/ua/v1/card/")
    CardResponse createCard(@Query("gbst") final String sid,
                            @Query("ts") final long timeStamp,
                            @Part("title") final TypedString title,
                            @Part("company") final TypedString company,
                            @Part("details") final TypedString details);

    /**
     * Deletes by card id in the path. The session and timestamp go in the query because DELETE has
     * no body.
     */
    @DELETE("/ua/v1/card/{card_id}/")
    CardResponse deleteCard(@Path("card_id") final String cardId,
                            @Query("gbst") final String sid,
                            @Query("ts") final long timeStamp);

}
