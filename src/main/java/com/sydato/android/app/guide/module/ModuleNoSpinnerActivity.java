/*
 * Runs a module activity with the layout that has no spinner and turns on up navigation in the
 * action bar.
 */
package com.sydato.android.app.guide.module;

import android.os.Bundle;

import com.sydato.android.R;

public class ModuleNoSpinnerActivity extends ModuleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_spinner);
        initActionBar();
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
