/*
 * Stand-in for the phone's camera and its barcode/QR-code reader (a device). There is no camera
 * here: a code "in front of the camera" is handed in with scan(text), and the scanner passes its
 * text to whoever is scanning, on the main thread, as a camera-based reader would once it had
 * decoded a frame. A code handed in while nobody scans waits for the next start().
 */
package com.sydato.stubs.camera;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class CodeScanner {

    public interface Listener {
        void onCodeScanned(String text);
    }

    private static final CodeScanner INSTANCE = new CodeScanner();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    private String pending;

    public static CodeScanner get() {
        return INSTANCE;
    }

    /**
     * The camera's preview; here a dark view.
     */
    public View createPreview(Context context) {
        View preview = new View(context);
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    public synchronized void start(Listener listener) {
        this.listener = listener;
        if (pending != null) {
            deliver(pending);
            pending = null;
        }
    }

    public synchronized void stop() {
        listener = null;
    }

    /**
     * Puts a code carrying this text in front of the camera.
     */
    public synchronized void scan(String text) {
        if (listener == null) {
            pending = text;
        } else {
            deliver(text);
        }
    }

    private void deliver(final String text) {
        final Listener target = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                target.onCodeScanned(text);
            }
        });
    }
}
