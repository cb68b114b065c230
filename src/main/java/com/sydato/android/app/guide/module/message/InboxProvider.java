/*
 * Gives the fragment resolver a new InboxFragment on each request, which lets inbox links show in
 * place instead of as a separate screen.
 */
package com.sydato.android.app.guide.module.message;

import android.support.v4.app.Fragment;

import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;

/**
 * Resolves the inbox module to the inbox fragment.
 */
public class InboxProvider extends FragmentResolver.BaseProvider {
    @Override
    protected Fragment makeFragment() {
        return new InboxFragment();
    }
}
