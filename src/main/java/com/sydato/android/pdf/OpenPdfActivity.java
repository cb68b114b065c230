/*
 * Turns the launching intent's dataSource extra into a URI and asks the system for an activity
 * that views application/pdf at that URI. It finishes at once in every case, so it never stays on
 * screen. A missing extra just closes it, and a missing viewer shows a toast first.
 */
package com.sydato.android.pdf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.guide.GuideSet;

/**
 * Hands a guide's PDF to a PDF viewer and closes. The "dataSource" extra names the PDF: an
 * http(s) URL, or a file inside the bundle of the guide named by "productIdentifier".
 */
public class OpenPdfActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dataSource = getIntent().getStringExtra("dataSource");
        if (dataSource != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getPdfUri(dataSource), "application/pdf");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.PDF_NO_VIEWER, Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }

    private Uri getPdfUri(String dataSource) {
        if (dataSource.startsWith("http://") || dataSource.startsWith("https://")) {
            return Uri.parse(dataSource);
        }
        String productIdentifier = getIntent().getStringExtra("productIdentifier");
        // Any other value is a path within the guide's bundle. GuideSet must already hold the
        // guide named by productIdentifier, since the lookup result is dereferenced directly.
        return Uri.fromFile(GuideSet.get().get(productIdentifier).getBundle().getFile(dataSource));
    }
}
