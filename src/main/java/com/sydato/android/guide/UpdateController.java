/*
 * Runs at most one update per product at a time. The begin handler parses the manifest on its
 * looper thread, claims the product in the static UPDATING set and starts a worker thread that
 * downloads, unpacks, moves files over the guide's own and reopens the guide database. Progress
 * and outcome reach the UI only through the static handler last registered, so messages are
 * dropped while none is set. finished and onError each release the claim.
 */
package com.sydato.android.guide;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sydato.android.ModularFragmentActivity;
import com.sydato.android.UpdateHandler;
import com.sydato.android.app.guidepersistence.Connection;
import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.database.GuideDatabase;
import com.sydato.android.task.DownloadGuide;
import com.sydato.android.util.Zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a guide update. It is handed the update manifest (a JSON object; its optional "url"
 * names the bundle zip, which otherwise is the guide's bundle on the service), downloads the
 * zip into the guide's temporary directory, unpacks it there and moves the files over the
 * guide's own. Progress goes to the registered update handler as message bundles with the keys
 * updating/max/progress, finished, error and removeMessage (and noUpdates).
 */
public class UpdateController {

    private static final String TAG = "UpdateController";
    /**
     * removeMessage is sent this many milliseconds after finished.
     */
    private static final long REMOVE_MESSAGE_DELAY = 2000;

    /**
     * Products with an update in progress; guarded by its own monitor, since the begin handler and
     * the worker threads both use it.
     */
    private static final Set<String> UPDATING = new HashSet<String>();
    /**
     * Static, so only the last screen and handler set are kept; each call overwrites the earlier
     * one.
     */
    private static Activity currentActivity;
    private static UpdateHandler updateGuideHandler;

    private final String productIdentifier;
    private final Context context;
    private final boolean requestUpdate;

    public UpdateController(String productIdentifier, Context context, boolean requestUpdate) {
        this.productIdentifier = productIdentifier;
        // Keeps the application context, so a controller held by the worker thread holds no
        // activity.
        this.context = context.getApplicationContext();
        this.requestUpdate = requestUpdate;
    }

    /**
     * The screen now showing the guide (null when it pauses). A legacy guide screen also takes
     * the progress messages.
     */
    public static void setUpdateProgressBar(Activity activity, String productIdentifier) {
        currentActivity = activity;
        // Only a ModularFragmentActivity supplies a handler; for other activities the previous
        // handler stays.
        if (activity instanceof ModularFragmentActivity) {
            setUpdateGuideHandler(((ModularFragmentActivity) activity).getUpdateGuideHandler());
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setUpdateGuideHandler(UpdateHandler handler) {
        updateGuideHandler = handler;
    }

    public static boolean isGuideUpdating(String productIdentifier) {
        synchronized (UPDATING) {
            return UPDATING.contains(productIdentifier);
        }
    }

    public static void noUpdatesAvailable() {
        Bundle b = new Bundle();
        b.putInt("noUpdates", 1);
        send(b, 0);
    }

    private static void send(Bundle b, long delay) {
        // Reads the field once, so a concurrent change cannot null it between the check and the
        // use.
        Handler handler = updateGuideHandler;
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.setData(b);
            handler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * Takes the ServiceRequest result of the manifest request and starts the update.
     */
    public Handler getBeginUpdateHandler() {
        // new Handler() binds to the looper of the calling thread, so this must be called on a
        // thread that has one, normally the main thread.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String manifest = msg.getData().getString("Stream");
                if (msg.getData().getInt("finished") != 1 || TextUtils.isEmpty(manifest)) {
                    onError(null);
                    return;
                }
                final String url;
                try {
                    // optString uses the default bundle URL when the manifest has no "url"; that
                    // default is computed even when it goes unused.
                    url = new JSONObject(manifest).optString("url", DownloadGuide.getBundleUrl(productIdentifier, context));
                } catch (JSONException e) {
                    onError(e);
                    return;
                }
                synchronized (UPDATING) {
                    // add returns false when the product is already updating, so a second begin
                    // for it is ignored without any message.
                    if (!UPDATING.add(productIdentifier)) {
                        return;
                    }
                }
                new Thread() {
                    @Override
                    public void run() {
                        update(url);
                    }
                }.start();
            }
        };
    }

    private void update(String url) {
        File temporary = GuideBundle.getTemporaryGuideBundleDirectory(productIdentifier, context);
        try {
            // Leftovers from an earlier attempt are cleared before the new download.
            FileUtils.deleteQuietly(temporary);
            temporary.mkdirs();
            File zipFile = new File(temporary, "update.zip");
            download(url, zipFile);
            Zip.unzip(zipFile.getAbsolutePath());
            // The zip is deleted before the move so that only unpacked content lands in the guide.
            FileUtils.forceDelete(zipFile);
            replaceFiles(temporary, GuideBundle.getGuideBundleRootDirectory(productIdentifier, context));
            GuideDatabase.reopenDatabase(GuideBundle.getGuideBundleRootPath(productIdentifier, context) + Guide.DATABASE_FILE);
            FileUtils.deleteQuietly(temporary);
            finished();
        } catch (IOException e) {
            FileUtils.deleteQuietly(temporary);
            onError(e);
        }
    }

    private void download(String url, File zipFile) throws IOException {
        Connection connection = new Connection(url, context);
        InputStream in = connection.open();
        OutputStream out = new FileOutputStream(zipFile);
        try {
            int size = connection.getSize();
            byte[] buffer = new byte[8192];
            int total = 0;
            int read;
            // A progress message goes out after every chunk of up to 8192 bytes, e.g. a 1 MB zip
            // gives at least 128 messages.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                Bundle b = new Bundle();
                b.putInt("updating", 1);
                b.putInt("max", size);
                b.putInt("progress", total);
                send(b, 0);
            }
        } finally {
            // Both streams are closed even when a read or write throws.
            in.close();
            out.close();
        }
    }

    /**
     * Moves every unpacked file and folder over the guide's own, replacing what is there.
     */
    private static void replaceFiles(File from, File to) throws IOException {
        File[] files = from.listFiles();
        // listFiles returns null when the directory is missing or unreadable; an empty directory
        // gives an empty array and moves nothing.
        if (files == null) {
            throw new IOException("Nothing unpacked in " + from);
        }
        for (File file : files) {
            File target = new File(to, file.getName());
            // Deleting the target first turns the move into a replace, since moveFile and
            // moveDirectory refuse a destination that exists.
            FileUtils.deleteQuietly(target);
            if (file.isDirectory()) {
                FileUtils.moveDirectory(file, target);
            } else {
                FileUtils.moveFile(file, target);
            }
        }
    }

    private void finished() {
        // The claim is released before the messages are sent, so a screen reacting to finished can
        // start another update at once.
        synchronized (UPDATING) {
            UPDATING.remove(productIdentifier);
        }
        Bundle b = new Bundle();
        b.putInt("finished", 1);
        send(b, 0);
        Bundle remove = new Bundle();
        remove.putInt("removeMessage", 1);
        send(remove, REMOVE_MESSAGE_DELAY);
    }

    private void onError(Exception e) {
        // e is null when the manifest response itself was unusable.
        Log.e(TAG, "Update of " + productIdentifier + " failed", e);
        synchronized (UPDATING) {
            UPDATING.remove(productIdentifier);
        }
        Bundle b = new Bundle();
        b.putInt("error", 1);
        send(b, 0);
    }
}
