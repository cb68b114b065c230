/*
 * Subscribes this device to push channels on the server through one shared instance built on the
 * application context. checkForPlayServices and then initialize must run before anything is
 * queued: without Play services, api stays null and queue drops every request. Each subscribe or
 * unsubscribe becomes a Subscription on the RequestQueue. When it runs, it reads or creates the
 * GCM registration id and calls GcmPushSubscriptionApi, answering retry on I/O or network errors
 * and returning other server errors as an ErrorResponse.
 */
package com.sydato.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.api.ServerResponseImpl;
import com.sydato.android.app.requestqueue.Request;
import com.sydato.android.app.requestqueue.Response;
import com.sydato.android.push.gcm.GcmPushSubscriptionApi;

import java.io.IOException;

import retrofit.RetrofitError;
import retrofit.mime.TypedString;

/**
 * Push notifications over GCM: registers the device once (the registration id is kept in prefs)
 * and subscribes it to the app channel and, while signed in, to the user channel. Subscription
 * calls go through the request queue, so they run off the main thread and are retried when the
 * network fails.
 */
public class Push {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String PREFS = "PUSH";
    private static final String REGISTRATION_ID = "REGISTRATION_ID";
    private static final String CHANNEL_APP = "app";
    private static final String CHANNEL_USER = "user";

    /**
     * Set only by checkForPlayServices and false until then, so calling initialize first leaves
     * api null.
     */
    private static boolean playServicesAvailable;
    private static Push ourInstance;

    private final Context context;
    /**
     * Null unless initialize ran with Play services available.
     */
    private GcmPushSubscriptionApi api;

    /**
     * Push works only where Google Play services are present; without them nothing subscribes.
     */
    public static void checkForPlayServices(Context context) {
        playServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static Push get(Context context) {
        if (ourInstance == null) {
            // Keeps the application context, so the context passed in is not retained.
            ourInstance = new Push(context.getApplicationContext());
        }
        return ourInstance;
    }

    private Push(Context context) {
        this.context = context;
    }

    public void initialize(Context context) {
        if (playServicesAvailable) {
            api = ApiUtil.newPushApi(this.context);
        }
    }

    public void subscribeToUserAndAppChannel(Context context) {
        // The app channel goes with a null session token; the user channel follows only when a
        // session token exists.
        queue(CHANNEL_APP, null, true);
        subscribeToUserChannel(context, true);
    }

    /**
     * The user is named by the session token, read now: on sign-out this runs before the session
     * is cleared. (No database read here: at start-up this runs before the database is set up.)
     */
    public void subscribeToUserChannel(Context context, boolean subscribe) {
        // With no session token nothing is queued, whether subscribing or unsubscribing.
        String gbst = SessionState.getInstance(context).getData();
        if (gbst != null) {
            queue(CHANNEL_USER, gbst, subscribe);
        }
    }

    private void queue(String channel, String gbst, boolean subscribe) {
        // Before initialize has created api, requests are dropped rather than deferred.
        if (api != null) {
            RequestQueue.getInstance().queue(new Subscription(channel, gbst, subscribe));
        }
    }

    /**
     * The stored registration id, or a new one from GCM (blocking; background thread only).
     */
    private synchronized String getRegistrationId() throws IOException {
        // Synchronized on the instance, so two subscriptions running at once register with GCM
        // only once: the second waits, then reads the stored id.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
            // commit writes synchronously, so the id is stored before the lock is released.
            prefs.edit().putString(REGISTRATION_ID, registrationId).commit();
        }
        return registrationId;
    }

    /**
     * An inner class, so execute reaches the outer instance's api, context and getRegistrationId.
     */
    private class Subscription implements Request<ServerResponseImpl, ErrorResponse> {
        private final String channel;
        private final String gbst;
        private final boolean subscribe;

        private Subscription(String channel, String gbst, boolean subscribe) {
            this.channel = channel;
            this.gbst = gbst;
            this.subscribe = subscribe;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Response<ServerResponseImpl, ErrorResponse> execute() {
            try {
                String registrationId = getRegistrationId();
                if (subscribe) {
                    // Subscribing also sends "android" as the platform and this app's package name
                    // as the bundle; unsubscribing sends only the token and channel.
                    return Response.success(api.subscribe(gbst, new TypedString(registrationId),
                            new TypedString(channel), new TypedString("android"),
                            new TypedString(context.getPackageName())));
                } else {
                    return Response.success(api.unsubscribe(gbst, new TypedString(registrationId),
                            new TypedString(channel)));
                }
            } catch (IOException e) {
                // An IOException here comes from GCM registration. Like a Retrofit network error
                // it yields a retry, while an HTTP or conversion error is parsed into an
                // ErrorResponse.
                return Response.retry();
            } catch (RetrofitError error) {
                if (error.isNetworkError()) {
                    return Response.retry();
                }
                return Response.error(ApiUtil.parseError(error));
            }
        }

        /**
         * Neither outcome is acted on; the request's only effect is the server call.
         */
        @Override
        public void onSuccess(ServerResponseImpl data) {
        }

        @Override
        public void onError(ErrorResponse error) {
        }
    }
}
