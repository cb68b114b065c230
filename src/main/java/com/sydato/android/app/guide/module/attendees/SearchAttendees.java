/*
 * Builds and runs two name searches over attendees: people with a connection row that is not
 * deleted, and attendees with no such connection. The constructor turns the search text into one
 * SQL condition that both queries share, and it opens a session for each database. Each query
 * method builds a raw WHERE/ORDER tail and wraps it in a runnable bound to the matching DAO. It
 * then runs that runnable through runWithAttachedDb with the guide's app database path, because
 * each query also refers to the other DAO's table. makeResult trims the one extra row fetched to
 * detect more results.
 */
package com.sydato.android.app.guide.module.attendees;

import android.text.TextUtils;

import com.sydato.android.Connection;
import com.sydato.android.ConnectionDao;
import com.sydato.android.DaoSession;
import com.sydato.android.app.account.PublicUser;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.appguidedatabase.AttendeeDao;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.Guide;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

public class SearchAttendees {
    private final String condition;
    private final GuidebookDatabase db;

    private final DaoSession gearSession;
    private final com.sydato.android.appguidedatabase.DaoSession appSession;
    private final ConnectionDao connectionDao;
    private final AttendeeDao attendeeDao;

    private final String appDbPath;

    /**
     * Asks for one row more than the caller's limit so makeResult can tell whether more exist; for
     * example, limit 5 becomes "limit 6". A limit of zero or below adds no limit clause.
     */
    private static String makeLimitSql(int limit) {
        return (limit > 0) ? "limit " + (limit + 1) : "";
    }

    public SearchResult search(int limit) {
        SearchResult result = new SearchResult();
        result.setConnectedAttendees(searchConnectedAttendees(limit));
        result.setOtherAttendees(searchOtherAttendees(limit));
        return result;
    }

    public SectionResult<Connection> searchConnectedAttendees(int limit) {
        // greenDAO's queryRaw appends this tail to the DAO's own select over its table aliased T,
        // so the leading comma joins the attendee table as A. Deleted connections are dropped. The
        // sort puts inbound first, then outbound, then active; any other state gives a null case
        // value, which SQLite sorts ahead of these. The condition starts with "and" and ends with
        // a space, so it fits between the filter and the order clause.
        String stmt = ", attendee as A where T.id=A.id and (T.state is null or T.state<>'deleted') " +
                condition + "order by case T.state when 'inbound' then 1 when 'outbound' then 2 when 'active' then 3 end, T.last_name, T.first_name " +
                makeLimitSql(limit);

        GuidebookDatabase.SqlRunnable<SectionResult<Connection>> runnable = new SearchConnectedAttendees(stmt, limit);
        return db.runWithAttachedDb(runnable, appDbPath);
    }

    public SectionResult<Attendee> searchOtherAttendees(int limit) {
        // Keeps attendees that have no non-deleted connection with the same id, which is the
        // complement of the connected query, so a person appears in only one of the two sections.
        String stmt = "where not exists (select C.id from connection as C where C.id=T.id and (C.state is null or C.state<>'deleted') limit 1) " +
                condition + "order by T.last_name, T.first_name " +
                makeLimitSql(limit);

        GuidebookDatabase.SqlRunnable<SectionResult<Attendee>> runnable = new SearchOtherAttendees(stmt, limit);
        return db.runWithAttachedDb(runnable, appDbPath);
    }

    /**
     * Clears both sessions' entity caches so the next query reads rows from the database instead
     * of reusing entities loaded earlier.
     */
    public void clear() {
        gearSession.clear();
        appSession.clear();
    }

    public SearchAttendees(String searchExpression, Guide guide, GuidebookDatabase db) {
        // single quotes are doubled so the expression stays inside the SQL string literal
        String likeString = TextUtils.isEmpty(searchExpression) ? "" : "'%" + searchExpression.replace("'", "''") + "%'";
        // An empty or null expression gives an empty condition, so both queries match everyone.
        // Otherwise the text is matched as a substring of "first last"; for example, "n sm"
        // matches "Ann Smith", and SQLite's LIKE ignores ASCII case.
        this.condition = TextUtils.isEmpty(searchExpression) ? "" : "and (T.first_name||' '||T.last_name like " + likeString + ") ";
        this.db = db;
        gearSession = this.db.newGearsSession();
        appSession = this.db.newAppSession();
        connectionDao = gearSession.getConnectionDao();
        attendeeDao = appSession.getAttendeeDao();
        appDbPath = guide.getAppDatabasePath();
    }

    /**
     * Runs the prepared tail on one DAO inside runWithAttachedDb and packs the rows into a
     * SectionResult; subclasses only choose the DAO.
     */
    private abstract class SearchAttendeesRunnable<T extends PublicUser> implements GuidebookDatabase.SqlRunnable<SectionResult<T>> {
        private final String sql;
        private final int limit;

        @Override
        public SectionResult<T> run() {

            // With a limit, rows are loaded into a plain list of at most limit+1 entries. Without
            // one, listLazy returns a greenDAO lazy list that loads entities on access and holds
            // an open cursor until it is closed; FullUserList.close does that closing.
            List<T> result = limit > 0 ?
                    getDao().queryRaw(sql) :
                    getDao().queryRawCreate(sql).listLazy();

            return makeResult(result, limit);
        }

        private SearchAttendeesRunnable(String sql, int limit) {
            this.sql = sql;
            this.limit = limit;
        }

        protected abstract AbstractDao<T, String> getDao();
    }

    private class SearchConnectedAttendees extends SearchAttendeesRunnable<Connection> {

        @Override
        protected AbstractDao<Connection, String> getDao() {
            return connectionDao;
        }

        private SearchConnectedAttendees(String sql, int limit) {
            super(sql, limit);
        }
    }

    private class SearchOtherAttendees extends SearchAttendeesRunnable<Attendee> {

        @Override
        protected AbstractDao<Attendee, String> getDao() {
            return attendeeDao;
        }

        private SearchOtherAttendees(String sql, int limit) {
            super(sql, limit);
        }
    }

    /**
     * hasMore is true only when the limit is positive and more rows than the limit came back. For
     * example, limit 5 with 6 rows keeps a subList view of the first 5 and sets hasMore; limit 0
     * returns the list unchanged with hasMore false.
     */
    private <T extends PublicUser> SectionResult<T> makeResult(List<T> items, int limit) {
        SectionResult<T> result = new SectionResult<T>();
        boolean hasMore = (limit > 0) && (items.size() > limit);
        result.setItems(hasMore ? items.subList(0, limit) : items);
        result.setHasMore(hasMore);
        return result;
    }
}
