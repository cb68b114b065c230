/*
 * Ties the camera scanner to this screen's lifecycle: the preview is created once, and scanning
 * runs only between onResume and onPause. Each decoded text goes to UriLauncher, and the activity
 * closes only when that launched something.
 */
package com.sydato.android.guide;

import android.app.Activity;
import android.os.Bundle;

import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.stubs.camera.CodeScanner;

/**
 * Scans a code with the camera and opens the link it holds (a guide link, gb:// link or web
 * address) through UriLauncher. Started from the catalogue, gb://scanner or a guide's scanner
 * module (extra prodIdent).
 */
public class ScannerActivity extends Activity implements CodeScanner.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CodeScanner.get().createPreview(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        CodeScanner.get().start(this);
    }

    @Override
    protected void onPause() {
        // Scanning stops on every pause, so no codes arrive while the screen is in the background.
        CodeScanner.get().stop();
        super.onPause();
    }

    @Override
    public void onCodeScanned(String text) {
        // A code that arrives after a launch has already begun finishing the screen is dropped, so
        // one scan cannot open two links.
        if (isFinishing()) {
            return;
        }
        // A code that holds no link anything can open leaves the scanner scanning.
        if (UriLauncher.launch(text.trim(), this)) {
            finish();
        }
    }
}
