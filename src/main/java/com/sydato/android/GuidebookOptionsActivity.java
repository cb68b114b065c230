/*
 * Lets the user choose whether guides are stored on external storage, with the checkbox filled in
 * from GuideBundle's saved setting. Save warns and stays open when that storage is chosen but not
 * writable. When the choice differs from GuideStorageOptions' current one, it moves the guides
 * under a progress dialog the user can't cancel. Otherwise it just closes. A successful move sets
 * RESULT_OK with a boolean "saveToSD" extra, while a failed move only closes the dialog and leaves
 * the activity open.
 */
package com.sydato.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.bundle.GuideStorageOptions;

public class GuidebookOptionsActivity extends Activity {

    private CheckBox saveToSD;
    private GuideStorageOptions guideStorageOptions;
    /**
     * Set when a move starts and dismissed from the move listener, whichever way the move ends.
     */
    private ProgressDialog wait = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gb_options);

        guideStorageOptions = new GuideStorageOptions(this);


        saveToSD = (CheckBox)findViewById(R.id.saveToFile);
        refreshCheckBox();

        Button cancel = (Button) findViewById(R.id.cancelOptions);
        Button save = (Button) findViewById(R.id.saveOptions);

        cancel.setOnClickListener(onCancelClickedListener);
        save.setOnClickListener(onSaveClickedListener);

    }

    private final View.OnClickListener onCancelClickedListener = new View.OnClickListener() {
        public void onClick(View v) {
            GuidebookOptionsActivity.this.finish();
        }

    };

    private final View.OnClickListener onSaveClickedListener = new View.OnClickListener() {
        public void onClick(View v) {
            CheckBox saveToSD = (CheckBox)findViewById(R.id.saveToFile);

            boolean saveToSDCard = saveToSD.isChecked();
            // Only switching to external storage needs writable storage; leaving it unchecked
            // never triggers the warning.
            if (saveToSDCard && !hasSDCard()) {
                Toast.makeText(getApplicationContext(), getString(R.string.NO_EXTERNAL_STORAGE), Toast.LENGTH_SHORT).show();
            } else if(saveToSDCard != guideStorageOptions.isGuidesSavedToSDCard()) {
                setStorageOption(saveToSD.isChecked());
            } else {
                finish();
            }
        }
    };

    private void refreshCheckBox() {
        boolean saveToSDCard = GuideBundle.isGuidesSavedToSDCard(this);
        saveToSD.setChecked(saveToSDCard);
    }

    private boolean hasSDCard() {
        boolean isWriteable = Util.isExternalStorageWritable();
        return isWriteable;
    }

    private void setStorageOption(final boolean saveToSDCard)
    {
        String action = "Moving files";
        // Indeterminate and not cancelable, so the user can't leave the dialog while files are
        // moving.
        wait = ProgressDialog.show(this, "", action, true, false);
        guideStorageOptions.setGuidesSavedToSDCard(saveToSDCard, new GuideStorageOptions.MoveGuidesListener() {
            @Override
            public void onMoveSuccessful() {
                wait.dismiss();
                setResult(saveToSDCard);
                finish();

            }
            @Override
            public void onMoveFailed(String errorMessage) {
                // The error message is dropped and the activity stays open, so the user can choose
                // again.
                wait.dismiss();
            }
        });
    }

    /**
     * Wraps Activity.setResult so the caller gets the new choice under the "saveToSD" key.
     */
    private void setResult(boolean saveToSDCard){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("saveToSD",saveToSDCard);
        setResult(RESULT_OK,returnIntent);
    }
}
