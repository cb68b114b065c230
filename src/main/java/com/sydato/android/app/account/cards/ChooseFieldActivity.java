/*
 * Hosts a ChooseFieldFragment under the choose-field title, handing it a copy of the launching
 * intent's extras as its arguments.
 */
package com.sydato.android.app.account.cards;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.R;
import com.sydato.android.app.SingleFragmentActivity;

public class ChooseFieldActivity extends SingleFragmentActivity {

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getSupportActionBar().setTitle(getString(R.string.CHOOSE_FIELD_TITLE));
 }
  
  protected Fragment makeFragment() {
    Fragment fragment = new ChooseFieldFragment();
    // The launching intent must carry extras, since the Bundle copy constructor is given them
    // directly.
    Bundle arguments = new Bundle(getIntent().getExtras());
    fragment.setArguments(arguments);
    return fragment;
  }
}
