/*
 * Lets the user caption a chosen image and upload it. onCreate reads the product, album and image
 * URI from the extras, decodes the image, scales it to fit MAX_IMAGE_SIZE, rotates it by its
 * stored orientation, keeps it as PNG bytes and shows it as a preview. A counter shows the caption
 * length against 140. doUpload shows a cancelable progress dialog and POSTs the caption (cut to
 * 140 characters), the album and the PNG bytes. UploadHandler then closes the screen with
 * RESULT_OK, and cancelling the dialog also finishes the screen.
 */
package com.sydato.android.guide;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.ServiceRequest;
import com.sydato.android.app.guide.module.rss.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class PhotoCaptionActivity extends ModularGuideActivity implements DialogInterface.OnCancelListener {
    /**
     * Upper bound in pixels for each side of the scaled image.
     */
    public static final int MAX_IMAGE_SIZE = 1920;
    private String prodIdent; 
    private String albumID;
    private EditText captionText;
    private byte[] pngImageBytes;
    
    ProgressDialog uploadingDialog;
    /**
     * Set when dismissing the dialog fails, so onAttachedToWindow can dismiss it later.
     */
    boolean needUploadingDialogClose = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photocaption);

        ImageView imageView = (ImageView) findViewById(R.id.imageDisplay);
        captionText = (EditText) findViewById(R.id.captionText);
        ImageButton cancelButton = (ImageButton) findViewById(R.id.cancelButton);
        
        captionText.addTextChangedListener(new TextWatcher() {
          public void afterTextChanged(Editable s) {}
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            Integer len = s.length();
            Integer remaining = 140 - len;
            TextView t = (TextView) findViewById(R.id.textLimit);
            // At exactly 140 characters remaining is 0, so "140/140" already shows in red.
            if (remaining > 0) {
              t.setTextColor(Color.WHITE);
              t.setText(len.toString() + "/140");
            } else {
              t.setText(len.toString() + "/140");
              t.setTextColor(Color.RED);
            }
          }
        }); 
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        Button uploadButton = (Button) findViewById(R.id.uploadButton);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhotoCaptionActivity.this.doUpload();
            }
        });

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is decoded, and pngImageBytes stays null.
        if (extras != null) {
            prodIdent = extras.getString("prodIdent");
            albumID = extras.getString("album");
            Uri uri = Uri.parse(extras.getString("uri"));
            
            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                
                // decodeStream returns null for data it cannot decode; throwing here reuses the
                // invalid-image toast and cancel path.
                if (bitmap == null) throw new InvalidBitmapException();
                
                // The orientation is used as the rotation in degrees.
                int orientation = BitmapUtil.getOrientation(this, uri);

                Bitmap captureBmp = scaleBitmap(bitmap, orientation);
                
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                
                // PNG is lossless, so the quality argument of 100 has no effect.
                captureBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                
                pngImageBytes = stream.toByteArray();
                imageView.setImageBitmap(captureBmp);
                
            } catch (FileNotFoundException e) {
                // A missing file is only logged; the screen stays open with no image and pngImageBytes
                // null.
                e.printStackTrace();

            } catch (OutOfMemoryError error) {
                Toast.makeText(PhotoCaptionActivity.this, "Low on memory. Please close some applications and try again.", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, null);
                finish();
            } catch(InvalidBitmapException error) {
                Toast.makeText(PhotoCaptionActivity.this, "Invalid Image File.", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, null);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    Bitmap scaleBitmap(Bitmap inputBmp, double rotation) {
        // The smaller ratio wins, so the longer side becomes 1920: 4000x3000 gives 0.48 and 0.64,
        // hence 1920x1440. Smaller images scale up, e.g. 960x640 gives 2.0, hence 1920x1280.
        double yScale = (double)MAX_IMAGE_SIZE / inputBmp.getHeight();
        double xScale = (double)MAX_IMAGE_SIZE / inputBmp.getWidth();
        
        double finalScale = Math.min(yScale, xScale);
        
        // The int casts truncate, so a side can end up a pixel short.
        Bitmap toReturn = Bitmap.createScaledBitmap(inputBmp, (int)(inputBmp.getWidth() * finalScale),
                (int)(inputBmp.getHeight() * finalScale), true);

        Matrix matrix = new Matrix();
        
        // Rotation is a whole number of degrees, so the cast loses nothing
        matrix.postRotate((int)rotation);
        // Rotation is applied after scaling; a 90-degree turn swaps width and height, and both
        // stay within 1920.
        toReturn = Bitmap.createBitmap(toReturn, 0, 0, toReturn.getWidth(), 
                toReturn.getHeight(), matrix, true);
        
        return toReturn;
    }
    
    /**
     * Unchecked, so it can be thrown inside the try without being declared and is caught in
     * onCreate.
     */
    private static class InvalidBitmapException extends RuntimeException {};

    private void doUpload() {
        // Indeterminate and cancelable, with this activity as cancel listener, so backing out of
        // the dialog runs onCancel and finishes.
        uploadingDialog = ProgressDialog.show(this, "", getString(R.string.LOADING), 
                true, true, this);
        String toFormat = "/guides/%s/photos/upload/";
        String url = String.format(toFormat, prodIdent);
        UploadHandler uh = new UploadHandler();
        Bundle params = new Bundle();
        String caption = captionText.getText().toString();
        // The counter lets typing go past 140 characters, but only the first 140 are sent.
        if (caption.length() > 140) {
          caption = caption.substring(0,140);
        }
        params.putString("caption", caption);
        params.putString("album", albumID);
        params.putByteArray("imgFile", pngImageBytes);
        // The request key is "upload" followed by the product id; the UploadHandler receives the
        // response.
        new ServiceRequest(url, params, this, "POST", "upload"+prodIdent, uh);
    }
    
    public class UploadHandler extends Handler {
        public void handleMessage(Message msg) {
            int finished = msg.getData().getInt("finished");
            // A finished value of -1 is ignored, leaving the dialog up and the activity open.
            if (finished != -1) {
                setResult(RESULT_OK);
            
                try {
                    uploadingDialog.dismiss();
                } catch(IllegalArgumentException e) {
                    // Dismissing fails while the window is detached;
                    // dismiss once it is attached again instead.
                    needUploadingDialogClose = true;
                }
                
                finish();
            }
        }
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // Dismisses only if an earlier dismiss failed and the dialog is still showing.
        if(needUploadingDialogClose && uploadingDialog != null && 
                uploadingDialog.isShowing()) {
            uploadingDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.finish();
    }
}
