/*
 * Writes the user's provider accounts straight to the ProviderAccount table and notifies the
 * shared ProviderAccountsState after every write. That state carries no data, so the notification
 * only signals a change, and getAccounts reads the current rows.
 */
package com.sydato.android.app.account;

import android.content.Context;

import com.sydato.android.ProviderAccount;
import com.sydato.android.ProviderAccountDao;
import com.sydato.android.database.GuidebookDatabase;

import java.util.List;

public class ProviderAccountsPersistence {

    private final ProviderAccountsState state;
    private final ProviderAccountDao dao;

    public List<ProviderAccount> getAccounts() {
        return dao.loadAll();
    }

    public void insert(ProviderAccount account) {
        dao.insert(account);
        state.notifyObservers();
    }

    public void insertOrReplace(ProviderAccount account) {
        dao.insertOrReplace(account);
        state.notifyObservers();
    }

    public void delete(ProviderAccount account) {
        dao.delete(account);
        state.notifyObservers();
    }

    /**
     * Replaces every stored account with the given list, so rows not in it are dropped.
     */
    public void updateProviders(List<ProviderAccount> accounts) {
        dao.deleteAll();
        dao.insertInTx(accounts);
        state.notifyObservers();
    }

    public void clearProviders() {
        dao.deleteAll();
        state.notifyObservers();
    }

    public ProviderAccountsPersistence(Context context) {
        this.dao = new GuidebookDatabase(context).newGearsSession().getProviderAccountDao();
        this.state = ProviderAccountsState.getInstance();
    }
}
