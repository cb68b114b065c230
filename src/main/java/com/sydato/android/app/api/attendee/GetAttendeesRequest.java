/*
 * Fetches the attendee feed for a guide, limited by a since value, and streams the raw response
 * body into a new file in the app's cache directory instead of parsing it. The caller gets the
 * File back and owns reading and deleting it. I/O failures are rethrown as a RetrofitError, so
 * callers handle one error type.
 */
package com.sydato.android.app.api.attendee;

import android.content.Context;

import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiRequestImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetAttendeesRequest extends ApiRequestImpl<File> {

    private final int guideId;
    private final String gbst;
    private final long since;
    private final Context context;

    public GetAttendeesRequest(int guideId, String gbst, long since, Context context) {
        this.guideId = guideId;
        this.gbst = gbst;
        this.since = since;
        this.context = context;
    }

    @Override
    protected File executeRequest(Api api) {
        Response response = api.getAttendees(guideId, gbst, since);
        return saveToDiskCache(response);
    }

    private File saveToDiskCache(Response remoteContentResponse) {
        try {
            InputStream inputStream = null;
            OutputStream out = null;

            try {
                inputStream = remoteContentResponse.getBody().in();

                // getExternalCacheDir returns null when external storage is not available, so the
                // internal cache directory is the fallback.
                File diskCacheDirectory = context.getExternalCacheDir();
                if (diskCacheDirectory == null) {
                    diskCacheDirectory = context.getCacheDir();
                }

                // Each call makes a new uniquely named file with prefix "ATTENDEES" and no suffix,
                // so earlier downloads are never overwritten and are not removed here.
                File cachedFile = File.createTempFile("ATTENDEES", "", diskCacheDirectory);

                out = new FileOutputStream(cachedFile);
                // copyLarge streams in chunks, so a large attendee list is never held fully in
                // memory.
                IOUtils.copyLarge(inputStream, out);

                return cachedFile;
            } finally {
                // Both streams are closed even when the copy throws; closeQuietly ignores null,
                // which covers a failure before either stream was opened.
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(out);
            }
        } catch (IOException e) {
            // Wrapping the IOException keeps the unchecked RetrofitError path that executeRequest
            // callers already expect from the network call.
            throw RetrofitError.unexpectedError("", e);
        }
    }
}
