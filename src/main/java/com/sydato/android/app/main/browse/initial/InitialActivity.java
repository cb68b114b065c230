/*
 * Hosts an InitialFragment as the single fragment of a SingleFragmentActivity and puts the
 * browse-guides title in the action bar.
 */
package com.sydato.android.app.main.browse.initial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.R;
import com.sydato.android.app.SingleFragmentActivity;

public class InitialActivity extends SingleFragmentActivity {
	/**
	 * Launcher that puts no extras on the intent, so the fragment always begins from its initial
	 * request.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, InitialActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected Fragment makeFragment() {
		return new InitialFragment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title display is switched on before the title is set.
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.BROWSE_GUIDES));
	}
}
