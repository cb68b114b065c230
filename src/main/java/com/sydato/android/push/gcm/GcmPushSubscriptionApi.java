/*
 * Declares the two Retrofit calls that add or remove this device's subscription to one push
 * channel. Each posts a multipart form carrying the registration id as "token" and the channel
 * name, and passes the session token as the gbst query parameter. The methods return the response
 * directly, so each call blocks its thread; Push makes them from queued requests.
 */
package com.sydato.android.push.gcm;

import com.sydato.android.app.api.ServerResponseImpl;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedString;

/**
 * Push channel subscriptions of this device (its GCM registration id, "token") on the secure
 * server. The "app" channel reaches every install of the app; the "user" channel reaches the
 * user signed in with the session token gbst.
 */
public interface GcmPushSubscriptionApi {

    @Multipart
    @POST("/ua/v1/push/subscribe/")
    ServerResponseImpl subscribe(@Query("gbst") final String sid,
                                 @Part("token") final TypedString registrationId,
                                 @Part("channel") final TypedString channel,
                                 @Part("platform") final TypedString platform,
                                 @Part("bundle") final TypedString bundle);

    @Multipart
    @POST("/ua/v1/push/unsubscribe/")
    ServerResponseImpl unsubscribe(@Query("gbst") final String sid,
                                   @Part("token") final TypedString registrationId,
                                   @Part("channel") final TypedString channel);
}
