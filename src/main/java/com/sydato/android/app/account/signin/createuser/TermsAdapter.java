/*
 * Shows the terms_options string array as simple one-line rows for the terms dialog in the
 * create-user form.
 */
package com.sydato.android.app.account.signin.createuser;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.sydato.android.R;

public class TermsAdapter extends ArrayAdapter<String> {

  public TermsAdapter(Context context) {
    super(context, android.R.layout.simple_list_item_1, context.getResources().getStringArray(R.array.terms_options));
  }
}
