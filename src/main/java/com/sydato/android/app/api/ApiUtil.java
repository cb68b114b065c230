/*
 * Builds the Retrofit services and turns call failures into ErrorResponse values. GSON registers
 * the custom deserializers and serves as the converter of every adapter, so each listed type is
 * parsed by its deserializer wherever it appears in a response. Two RestAdapters are created on
 * first use and cached in static fields. The secure one, at the gears_server_secure address, backs
 * Api and the push subscription API. The normal one, at gearsServer, backs PhotoApi. Every request
 * from either adapter gets its headers from ApiUtils.setHeaders.
 */
package com.sydato.android.app.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydato.android.Card;
import com.sydato.android.Connection;
import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.api.attendee.AttendeeDeserializer;
import com.sydato.android.app.api.card.CardDeserializer;
import com.sydato.android.app.api.connection.ConnectionDeserializer;
import com.sydato.android.app.api.connection.ConnectionSync;
import com.sydato.android.app.api.connection.ConnectionSyncDeserializer;
import com.sydato.android.app.api.connection.ConnectionsResponse;
import com.sydato.android.app.api.connection.ConnectionsResponseDeserializer;
import com.sydato.android.app.api.user.CurrentUserDeserializer;
import com.sydato.android.app.api.user.CurrentUserResponseDataDeserializer;
import com.sydato.android.app.api.user.UpdateProfileResponse;
import com.sydato.android.app.api.user.UserProfileResponse;
import com.sydato.android.app.api.user.UserSignInResponse;
import com.sydato.android.app.api.user.UserSignInResponseDataDeserializer;
import com.sydato.android.app.guide.module.photo.GetAlbumResponse;
import com.sydato.android.app.guide.module.photo.PhotoApi;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.push.gcm.GcmPushSubscriptionApi;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class ApiUtil {

    /**
     * UpdateProfileResponse.Data and UserProfileResponse.Data use the same deserializer class,
     * each through its own instance.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(UserSignInResponse.Data.class, new UserSignInResponseDataDeserializer())
            .registerTypeAdapter(UpdateProfileResponse.Data.class, new CurrentUserResponseDataDeserializer())
            .registerTypeAdapter(UserProfileResponse.Data.class, new CurrentUserResponseDataDeserializer())
            .registerTypeAdapter(CurrentUser.class, new CurrentUserDeserializer())
            .registerTypeAdapter(Card.class, new CardDeserializer())
            .registerTypeAdapter(ErrorResponse.class, new ErrorResponseDeserializer())
            .registerTypeAdapter(Attendee.class, new AttendeeDeserializer())
            .registerTypeAdapter(Connection.class, new ConnectionDeserializer())
            .registerTypeAdapter(ConnectionSync.class, new ConnectionSyncDeserializer())
            .registerTypeAdapter(ConnectionsResponse.class, new ConnectionsResponseDeserializer())
            .registerTypeAdapter(GetAlbumResponse.class, new GetAlbumResponse.Deserializer())
            .create();

    /**
     * Each adapter is built on first use and then reused. The Context passed on that first call is
     * the one the adapter and its interceptor keep for all later requests, and contexts passed
     * later are ignored.
     */
    private static RestAdapter adapterNormal;
    private static RestAdapter adapterSecure;

    public static Api newApi(Context context) {
        return getSecureRestAdapter(context).create(Api.class);
    }

    public static GcmPushSubscriptionApi newPushApi(Context context) {
        return getSecureRestAdapter(context).create(GcmPushSubscriptionApi.class);
    }

    public static PhotoApi newPhotoApi(Context context) {
        return getNormalRestAdapter(context).create(PhotoApi.class);
    }

    /**
     * I/O failures map to NetworkError. Otherwise the error body is read as ErrorResponse through
     * GSON, and a missing body or a conversion exception falls back to ErrorUnknown carrying
     * Retrofit's message.
     */
    public static ErrorResponse parseError(RetrofitError error)
    {
        if (error.isNetworkError()) {
            return new ErrorResponse.NetworkError();
        } else {
            try {
                // getBodyAs returns Object, so the result is cast. A body that GSON reads as null
                // is handled by the check below.
                ErrorResponse errorResponse = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                if (null == errorResponse) {
                    errorResponse = new ErrorResponse.ErrorUnknown(error.getMessage());
                }
                return errorResponse;
            } catch (Exception e) {
                return new ErrorResponse.ErrorUnknown(error.getMessage());
            }
        }
    }

    private static RestAdapter getNormalRestAdapter(Context context)
    {
        if (null == adapterNormal)
            adapterNormal = initNormal(context);
        return adapterNormal;
    }

    private static RestAdapter getSecureRestAdapter(Context context) {
        if (null == adapterSecure)
            adapterSecure = initSecure(context);
        return adapterSecure;
    }

    private static RestAdapter initSecure(Context context) {
        return init(R.string.gears_server_secure, context);
    }

    private static RestAdapter initNormal(Context context) {
        return init(R.string.gearsServer, context);
    }

    /**
     * Each adapter gets its own OkHttpClient. LogLevel.NONE keeps requests and responses, which
     * include session ids and credentials, out of the log.
     */
    private static RestAdapter init(final int server, Context context) {
        OkHttpClient httpClient = new OkHttpClient();
        RestAdapter adapter = new RestAdapter.Builder()
                .setServer(context.getString(server))
                .setClient(new OkClient(httpClient))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new RequestInterceptor(context))
                .setConverter(new GsonConverter(GSON))
                .build();

        return adapter;
    }

    /**
     * Retrofit calls intercept before each request is sent, so every call from both adapters gets
     * the headers that ApiUtils.setHeaders adds using the stored Context.
     */
    private static class RequestInterceptor implements retrofit.RequestInterceptor {

        private final Context context;

        private RequestInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public void intercept(RequestFacade requestFacade) {
            ApiUtils.setHeaders(requestFacade, context);
        }

    }
}
