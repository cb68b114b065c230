/*
 * Reads and writes task rows of one table through the mdb handle inherited from AbstractDBAdapter,
 * scoping every query by product identifier. Values go in through ContentValues and selection
 * arguments rather than being pasted into SQL. Rows come back as Task objects built by
 * TaskDBAdapter.taskAtCursor from the COLUMNS projection.
 */
package com.sydato.android.guide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sydato.android.xml.types.Attachment;
import com.sydato.android.xml.types.Task;

import java.util.ArrayList;

/**
 * Same operations as TaskDBAdapter, on the tasks_mys table (the tasks synced from My Planner)
 * with the same column names. Rows are read with TaskDBAdapter.taskAtCursor.
 */
public class TaskDBAdapter_mys extends AbstractDBAdapter {

    private static final String DATABASE_TABLE = "tasks_mys";
    /**
     * The projection used by every read; taskAtCursor always gets cursors with exactly these
     * columns.
     */
    private static final String[] COLUMNS = new String[] { TaskDBAdapter.KEY_ROW_ID, TaskDBAdapter.KEY_PROD_IDENT,
            TaskDBAdapter.KEY_NAME, TaskDBAdapter.KEY_STATUS, TaskDBAdapter.KEY_ATTACHMENT_TYPE,
            TaskDBAdapter.KEY_ATTACHMENT_ITEM_ID, TaskDBAdapter.KEY_ATTACHMENT_DISPLAY_TEXT };
    /**
     * Matches one attachment within a product, binding product identifier, type and item id in
     * that order.
     */
    private static final String WHERE_ATTACHMENT = TaskDBAdapter.KEY_PROD_IDENT + "=? AND "
            + TaskDBAdapter.KEY_ATTACHMENT_TYPE + "=? AND " + TaskDBAdapter.KEY_ATTACHMENT_ITEM_ID + "=?";

    public TaskDBAdapter_mys(Context ctx) {
        super(ctx);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. Without an attachment the
     * three attachment columns are left unset.
     */
    public long createTask(String prodIdent, String name, Integer status, Attachment attachment) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(TaskDBAdapter.KEY_PROD_IDENT, prodIdent);
        initialValues.put(TaskDBAdapter.KEY_NAME, name);
        initialValues.put(TaskDBAdapter.KEY_STATUS, status);
        if (attachment != null) {
            initialValues.put(TaskDBAdapter.KEY_ATTACHMENT_TYPE, attachment.type);
            initialValues.put(TaskDBAdapter.KEY_ATTACHMENT_ITEM_ID, attachment.itemId);
            initialValues.put(TaskDBAdapter.KEY_ATTACHMENT_DISPLAY_TEXT, attachment.displayText);
        }
        return mdb.insert(DATABASE_TABLE, null, initialValues);
    }

    public ArrayList<Task> getTasksForProduct(String prodIdent) {
        ArrayList<Task> result = new ArrayList<Task>();
        // The query is distinct, so identical rows collapse. String.valueOf turns a null
        // identifier into the text "null", which matches only rows stored with that text.
        Cursor cur = mdb.query(true, DATABASE_TABLE, COLUMNS, TaskDBAdapter.KEY_PROD_IDENT + "=?",
                new String[] { String.valueOf(prodIdent) }, null, null, null, null);
        // On an empty result moveToFirst finds no row and isAfterLast is already true, so an empty
        // list comes back.
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            result.add(TaskDBAdapter.taskAtCursor(cur));
            cur.moveToNext();
        }
        cur.close();
        return result;
    }

    public void updateTask(Task t) {
        ContentValues args = new ContentValues();
        args.put(TaskDBAdapter.KEY_NAME, t.name);
        args.put(TaskDBAdapter.KEY_STATUS, t.status);
        // A task without an attachment keeps whatever attachment columns its row already has,
        // since they are left out of the update.
        if (t.attachment != null) {
            args.put(TaskDBAdapter.KEY_ATTACHMENT_TYPE, t.attachment.type);
            args.put(TaskDBAdapter.KEY_ATTACHMENT_ITEM_ID, t.attachment.itemId);
            args.put(TaskDBAdapter.KEY_ATTACHMENT_DISPLAY_TEXT, t.attachment.displayText);
        }
        // Matches both product and row id, so a task id from another product updates nothing.
        mdb.update(DATABASE_TABLE, args, TaskDBAdapter.KEY_PROD_IDENT + "=? AND " + TaskDBAdapter.KEY_ROW_ID + " = ?",
                new String[] { String.valueOf(t.productId), String.valueOf(t.id) });
    }

    public int deleteEventsTasks(String prodIdent) {
        // Deletes every task of the product whatever its status, and returns how many rows went.
        return mdb.delete(DATABASE_TABLE, TaskDBAdapter.KEY_PROD_IDENT + "=?", new String[] { String.valueOf(prodIdent) });
    }

    public int deleteCompletedTasks(String prodIdent) {
        // Keeps only rows with status 0; rows with a NULL status are kept too, because NULL != 0
        // is not true in SQL.
        return mdb.delete(DATABASE_TABLE, TaskDBAdapter.KEY_PROD_IDENT + "=? AND " + TaskDBAdapter.KEY_STATUS + " != 0",
                new String[] { String.valueOf(prodIdent) });
    }

    public Task findTaskWithMatchingAttachment(String prodIdent, Attachment a) {
        Task t = null;
        Cursor mCursor = mdb.query(true, DATABASE_TABLE, COLUMNS, WHERE_ATTACHMENT,
                new String[] { String.valueOf(prodIdent), String.valueOf(a.type), String.valueOf(a.itemId) }, null, null, null, null);
        // When several rows share the attachment only the first one is returned; null when none
        // match.
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            t = TaskDBAdapter.taskAtCursor(mCursor);
        }
        mCursor.close();
        return t;
    }

    public void removeTaskWithMatchingAttachment(String prodIdent, Attachment a) {
        // Deletes every row with that attachment, not just the one findTaskWithMatchingAttachment
        // would return.
        mdb.delete(DATABASE_TABLE, WHERE_ATTACHMENT,
                new String[] { String.valueOf(prodIdent), String.valueOf(a.type), String.valueOf(a.itemId) });
    }
}
