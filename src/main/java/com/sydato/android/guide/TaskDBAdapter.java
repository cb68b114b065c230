/*
 * Keeps per-product tasks in the tasks table through the inherited mdb handle and maps rows to
 * Task objects. Each task may carry an optional Attachment stored in three columns. Every query
 * and delete filters on the product identifier, and attachment lookups also match the attachment
 * type and item id. Reads return either a cursor that the caller must close, or a list or single
 * Task built by taskAtCursor. taskAtCursor relies on both queries naming their columns in the same
 * fixed order.
 */
package com.sydato.android.guide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.sydato.android.xml.types.Attachment;
import com.sydato.android.xml.types.Task;

import java.util.ArrayList;

public class TaskDBAdapter extends AbstractDBAdapter {

    private static final String DATABASE_TABLE = "tasks";
    public static final String KEY_ROW_ID = "_id";
    public static final String KEY_PROD_IDENT = "prodident";
    public static final String KEY_NAME = "name";
    public static final String KEY_STATUS = "status";

    public static final String KEY_ATTACHMENT_TYPE = "attach_type";
    public static final String KEY_ATTACHMENT_ITEM_ID = "attach_id";

    public static final String KEY_ATTACHMENT_DISPLAY_TEXT = "attach_text";

    public TaskDBAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * Attachment columns stay unset when attachment is null; the insert's return value is handed
     * back unchanged.
     */
    public long createTask(String prodIdent, String name, Integer status, Attachment attachment) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PROD_IDENT, prodIdent);
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_STATUS, status);
        if (attachment != null) {
            initialValues.put(KEY_ATTACHMENT_TYPE, attachment.type);
            initialValues.put(KEY_ATTACHMENT_ITEM_ID, attachment.itemId);
            initialValues.put(KEY_ATTACHMENT_DISPLAY_TEXT, attachment.displayText);
        }
        return mdb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Delete the task with the given id for a product
     * 
     * @return number of rows deleted
     */
    public int deleteTask(String prodIdent, String taskId) {

        // Both values are bound as arguments. String.valueOf turns a null value into the text null
        // rather than SQL NULL.
        return mdb.delete(DATABASE_TABLE, KEY_PROD_IDENT + "=? AND " + KEY_ROW_ID + "=?",
                new String[] { String.valueOf(prodIdent), String.valueOf(taskId) });
    }

    /**
     * Get all the Tasks for aProdIdent
     */
    public Cursor getTasksCursorForProduct(String aProdIdent) throws SQLException {
        // Distinct query on the product identifier; the caller owns the returned cursor and must
        // close it.
        Cursor mCursor =
                mdb.query(true, DATABASE_TABLE, new String[] { KEY_ROW_ID, KEY_PROD_IDENT, KEY_NAME, KEY_STATUS, KEY_ATTACHMENT_TYPE, KEY_ATTACHMENT_ITEM_ID, KEY_ATTACHMENT_DISPLAY_TEXT },
                        KEY_PROD_IDENT + "=?", new String[] { String.valueOf(aProdIdent) }, null, null, null, null);
        if (mCursor == null) {
            throw new SQLException("Nothing found at all: null returned");
        }
        return mCursor;
    }

    /**
     * Reads columns by position 0 to 6, so any query feeding it must keep the projection order
     * used here. The cursor must already be on a row. It returns null for an empty cursor and
     * builds an Attachment only when the type column is non-null.
     */
    public static Task taskAtCursor(Cursor cur) {
        Task task = null;
        if (cur.getCount() != 0) {
            task = new Task();
            task.id = cur.getInt(0);
            task.productId = cur.getString(1);
            task.name = cur.getString(2);
            task.status = cur.getInt(3);
            if (cur.getString(4) != null) {
                task.attachment = new Attachment(cur.getString(4), cur.getString(5), cur.getString(6));
            }
        }
        return task;
    }

    public ArrayList<Task> getTasksForProduct(String prodIdent) {
        ArrayList<Task> result = new ArrayList<Task>();
        Cursor cur = getTasksCursorForProduct(prodIdent);
        // On an empty result the cursor counts as after-last, so the loop never runs and an empty
        // list comes back.
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            result.add(taskAtCursor(cur));
            cur.moveToNext();
        }
        cur.close();
        return result;
    }

    /**
     * Matches on productId and id. Name and status are always rewritten, but attachment columns
     * only when attachment is non-null, so a null attachment leaves the stored attachment values
     * as they were.
     */
    public void updateTask(Task t) {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, t.name);
        args.put(KEY_STATUS, t.status);
        if (t.attachment != null) {
            args.put(KEY_ATTACHMENT_TYPE, t.attachment.type);
            args.put(KEY_ATTACHMENT_ITEM_ID, t.attachment.itemId);
            args.put(KEY_ATTACHMENT_DISPLAY_TEXT, t.attachment.displayText);
        }
        mdb.update(DATABASE_TABLE, args, KEY_PROD_IDENT + "=? AND " + KEY_ROW_ID + " = ?",
                new String[] { String.valueOf(t.productId), String.valueOf(t.id) });
    }

    public int deleteEventsTasks(String prodIdent) {
        return mdb.delete(DATABASE_TABLE, KEY_PROD_IDENT + "=?", new String[] { String.valueOf(prodIdent) });
    }

    public int deleteCompletedTasks(String prodIdent) {
        // Any non-zero status counts as completed and is deleted. Rows with status 0 are kept, and
        // so are rows with a NULL status, since the comparison is not true for them.
        return mdb.delete(DATABASE_TABLE, KEY_PROD_IDENT + "=? AND " + KEY_STATUS + " != 0",
                new String[] { String.valueOf(prodIdent) });
    }

    /**
     * Returns the first task with the same product, type and item id, or null; the display text
     * plays no part in the match.
     */
    public Task findTaskWithMatchingAttachment(String prodIdent, Attachment a) {
        Task t = null;
        Cursor mCursor =
                mdb.query(true, DATABASE_TABLE, new String[] { KEY_ROW_ID, KEY_PROD_IDENT, KEY_NAME, KEY_STATUS, KEY_ATTACHMENT_TYPE, KEY_ATTACHMENT_ITEM_ID, KEY_ATTACHMENT_DISPLAY_TEXT },
                        KEY_PROD_IDENT + "=? AND " + KEY_ATTACHMENT_TYPE + "=? AND " + KEY_ATTACHMENT_ITEM_ID + "=?",
                        new String[] { String.valueOf(prodIdent), String.valueOf(a.type), String.valueOf(a.itemId) }, null, null, null, null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            t = taskAtCursor(mCursor);
        }
        mCursor.close();
        return t;
    }

    public void removeTaskWithMatchingAttachment(String prodIdent, Attachment a) {
        // Deletes every row with the same product, type and item id, not just the first one.
        mdb.delete(DATABASE_TABLE, KEY_PROD_IDENT + "=? AND " + KEY_ATTACHMENT_TYPE + "=? AND " + KEY_ATTACHMENT_ITEM_ID + "=?",
                new String[] { String.valueOf(prodIdent), String.valueOf(a.type), String.valueOf(a.itemId) });

    }
}
