/*
 * Keeps the signed-in user's linked provider accounts as an observable list mirrored in the
 * ProviderAccount table. Each published list first replaces every stored row, so the database and
 * observers hold the same accounts.
 */
package com.sydato.android.app.account;

import android.content.Context;

import com.sydato.android.ProviderAccount;
import com.sydato.android.ProviderAccountDao;
import com.sydato.android.app.mvvm.SmartObservable;
import com.sydato.android.database.GuidebookDatabase;

import java.util.List;

public class CurrentUserAccountsState extends SmartObservable<List<ProviderAccount>> {

    private static CurrentUserAccountsState ourInstance;

    public static CurrentUserAccountsState getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new CurrentUserAccountsState(context);
        }
        return ourInstance;
    }

    private final ProviderAccountDao dao;

    /**
     * Deletes before inserting so the table ends up holding exactly the given list, not a union
     * with older rows.
     */
    @Override
    public void setData(List<ProviderAccount> data) {
        dao.deleteAll();
        dao.insertInTx(data);
        super.setData(data);
    }

    @Override
    public void clearData() {
        dao.deleteAll();
        super.clearData();
    }

    private CurrentUserAccountsState(Context context) {
        dao = new GuidebookDatabase(context).newGearsSession().getProviderAccountDao();
        setData(dao.loadAll());
    }
}
