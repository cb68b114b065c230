/*
 * Queues photo requests for one product: fetching the photos of an album, and reporting a photo.
 * Each request is tagged with a PhotoApiHandler. When the request finishes, PhotoApiListener's
 * final onTask methods pass the listener to that handler, which calls the listener callback that
 * matches the request type and its outcome. Subclasses of PhotoApiListener override only the
 * callbacks they need, since all of them default to doing nothing. The URL templates come from
 * string resources and are filled in with the product identifier.
 */
package com.sydato.android.api;

import android.content.Context;
import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.app.api.ApiUtils;
import com.sydato.android.async.HttpStringRequestProcessor;
import com.sydato.android.async.TaskProcessor;
import com.sydato.android.util.HttpUtils;
import com.sydato.android.xml.types.Photo;

import java.util.List;

import org.json.JSONException;

public class PhotoApi extends HttpStringRequestProcessor<PhotoApi.PhotoApiHandler> {
    private final Context context;

    private final String productIdentifier;
    private final String urlPhotoUrls;
    private final String urlReportPhoto;


    /**
     * The URL templates are read from resources once, here, and formatted anew for each request.
     */
    public PhotoApi(String productIdentifier, Context context) {
        this.context = context;
        this.productIdentifier = productIdentifier;
        this.urlPhotoUrls = context.getString(R.string.url_photo_urls);
        this.urlReportPhoto = context.getString(R.string.url_report_photo);
    }


    public void reportPhoto(String photoId) {
        // Sends a POST with no parameters. The handler carries photoId so that every outcome
        // callback can name the photo it concerns.
        queueRequest(
                new ReportPhotoHandler(photoId),
                makeUrlReportPhoto(photoId),
                HttpUtils.METHOD.POST,
                new Bundle(),
                ApiUtils.makeGuidebookHeadersBundle(context)
        );
    }


    public void getPhotoUrls(String albumId) {
        queueRequest(
                new PhotoUrlsHandler(),
                makeUrlGetPhotoUrls(),
                HttpUtils.METHOD.GET,
                makePhotoUrlsParameters(albumId),
                ApiUtils.makeGuidebookHeadersBundle(context)
        );
    }


    private String makeUrlReportPhoto(String photoId) {
        // The template takes the product identifier first and the photo id second; String.format
        // ignores any arguments the template has no specifier for.
        return String.format(urlReportPhoto, productIdentifier, photoId);
    }


    private String makeUrlGetPhotoUrls() {
        return String.format(urlPhotoUrls, productIdentifier);
    }


    private static Bundle makePhotoUrlsParameters(String albumId) {
        Bundle parameters = new Bundle();
        parameters.putString("album", albumId);
        return parameters;
    }


    /**
     * Encodes the request type in the task tag, so a single listener can tell the responses to
     * different requests apart.
     */
    public static abstract class PhotoApiHandler {
        public abstract void handleResponse(PhotoApiListener listener, String response);
        public abstract void onFailed(PhotoApiListener listener, String message);
        public abstract void onCancelled(PhotoApiListener listener);

    }


    public static class PhotoApiListener implements TaskProcessor.TaskProcessorListener<PhotoApiHandler, String> {
        /**
         * Receives the photos that ApiUtils.parsePhotos read from a completed get-photo-urls
         * reply.
         */
        protected void onPhotoUrlsReceived(List<Photo> photos) {

        }


        protected void onGetPhotoUrlsFailed(String message) {

        }


        protected void onGetPhotoUrlsCancelled() {

        }


        protected void onPhotoReported(String photoId) {

        }


        protected void onReportPhotoFailed(String photoId, String message) {

        }


        protected void onReportPhotoCancelled(String photoId) {

        }


        /**
         * These three methods are final so the dispatch through the handler cannot be bypassed;
         * override the specific on... callbacks instead.
         */
        @Override
        public final void onTaskCompleted(PhotoApiHandler apiHandler, String result) {
            apiHandler.handleResponse(this, result);
        }


        @Override
        public final void onTaskFailed(PhotoApiHandler apiHandler, String message) {
            apiHandler.onFailed(this, message);
        }


        @Override
        public final void onTaskCancelled(PhotoApiHandler apiHandler) {
            apiHandler.onCancelled(this);
        }
    }


    private static class ReportPhotoHandler extends PhotoApiHandler {
        public final String photoId;


        public ReportPhotoHandler(String photoId) {
            this.photoId = photoId;
        }


        /**
         * The response body is not read; any completed request counts as reported.
         */
        @Override
        public void handleResponse(PhotoApiListener listener, String response) {
            listener.onPhotoReported(photoId);
        }


        @Override
        public void onFailed(PhotoApiListener listener, String message) {
            listener.onReportPhotoFailed(photoId, message);
        }


        @Override
        public void onCancelled(PhotoApiListener listener) {
            listener.onReportPhotoCancelled(photoId);
        }
    }




    private static class PhotoUrlsHandler extends PhotoApiHandler {
        @Override
        public void handleResponse(PhotoApiListener listener, String response) {
            // A reply that fails to parse is reported through onGetPhotoUrlsFailed, with the parse
            // error's message. This is the same callback a failed request uses.
            try {
                listener.onPhotoUrlsReceived(ApiUtils.parsePhotos(response));
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onGetPhotoUrlsFailed(e.getMessage());
            }
        }


        @Override
        public void onFailed(PhotoApiListener listener, String message) {
            listener.onGetPhotoUrlsFailed(message);
        }


        @Override
        public void onCancelled(PhotoApiListener listener) {
            listener.onGetPhotoUrlsCancelled();
        }

    }

}
