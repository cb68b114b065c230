/*
 * Single-fragment host: when SingleFragmentActivity asks through makeFragment, it supplies a fresh
 * ConfirmCardFragment.
 */
package com.sydato.android.app.account.cards;

import android.support.v4.app.Fragment;

import com.sydato.android.app.SingleFragmentActivity;

/**
 * Hosts ConfirmCardFragment, which reads the card and the other user from this activity's intent
 * and ends it with the result for SelectCardFragment.
 */
public class ConfirmCardActivity extends SingleFragmentActivity {

    @Override
    protected Fragment makeFragment() {
        return new ConfirmCardFragment();
    }
}
