/*
 * Holds the signed-in user as an observable value persisted in the CurrentUser table, which holds
 * at most that one row after any setData. getUserId reads the id from the shared instance.
 */
package com.sydato.android.app.account;

import android.content.Context;

import com.sydato.android.CurrentUser;
import com.sydato.android.CurrentUserDao;
import com.sydato.android.DaoSession;
import com.sydato.android.app.mvvm.SmartObservable;
import com.sydato.android.database.GuidebookDatabase;

public class CurrentUserState extends SmartObservable<CurrentUser> {

    private static CurrentUserState ourInstance;

    public static CurrentUserState getInstance(Context context) {

        if (ourInstance == null) {
            ourInstance = new CurrentUserState(context);
        }

        return ourInstance;
    }

    public static String getUserId(Context context) {

        String userId = null;

        // When there is no current user, getData() is null, the call throws, and a null id is
        // returned.
        try {
            userId = getInstance(context).getData().getId();
        } catch (NullPointerException e) {
            // no id
        }

        return userId;
    }

    private final DaoSession session;
    private final CurrentUserDao userDao;

    @Override
    public void setData(CurrentUser data) {

        session.clear();
        // The table is emptied before inserting, so a null user leaves it empty and a non-null
        // user leaves exactly one row.
        userDao.deleteAll();

        if (data != null) {
            userDao.insert(data);
        }

        super.setData(data);
    }

    @Override
    public void clearData() {

        session.clear();
        userDao.deleteAll();

        super.clearData();
    }

    private CurrentUserState(Context context) {

        this.session = new GuidebookDatabase(context).newGearsSession();
        this.userDao = session.getCurrentUserDao();
        // unique() yields the single stored user or null; passing it through setData writes the
        // same row back.
        setData(userDao.queryBuilder().unique());
    }
}
