/*
 * Eagerly created singleton observable that holds no value, used only as a change signal for
 * provider account writes.
 */
package com.sydato.android.app.account;

import com.sydato.android.app.mvvm.SmartObservable;

public class ProviderAccountsState extends SmartObservable {

    private static ProviderAccountsState ourInstance = new ProviderAccountsState();

    public static ProviderAccountsState getInstance() {
        return ourInstance;
    }

    private ProviderAccountsState() {}
}
