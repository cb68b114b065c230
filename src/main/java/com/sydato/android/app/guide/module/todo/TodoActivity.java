package com.sydato.android.app.guide.module.todo;

import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.ModuleNoSpinnerActivity;

public class TodoActivity extends ModuleNoSpinnerActivity {
    private TodoFragment fragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragment();
        showTitle(getIntent().getExtras());
    }
    
    public void addFragment() {
        fragment = new TodoFragment();
        // Copies the extras so that adding prodIdent leaves the intent's own bundle untouched.
        Bundle arguments = new Bundle(getIntent().getExtras());
        arguments.putString("prodIdent", getGuide().getProductIdentifier());    
        fragment.setArguments(arguments);
        // Uses replace, so a repeated call swaps the fragment in the container instead of stacking
        // another one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
    
    private void showTitle(Bundle extras) {
        // Without a "title" extra, the action bar title is left as it was.
        if (extras != null && extras.containsKey("title")) {
            getSupportActionBar().setTitle(extras.getString("title"));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }
}
