/*
 * Collects a table name and parenthesized WHERE fragments, then hands them with their ordered
 * arguments to SQLiteDatabase query, update or delete. Call table and where first. The three
 * operations only read the builder's state, so one builder can run several statements with the
 * same selection.
 */
package com.brimelin.holotimer.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds a table and a WHERE clause in steps. Each where() is joined to the others with AND, and
 * its arguments are kept in order.
 */
public class SelectionBuilder
{
    /**
     * Null until table() is called, and the operations pass it on as is.
     */
    private String mTable;
    private final StringBuilder mSelection = new StringBuilder();
    private final ArrayList<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table)
    {
        mTable = table;
        return this;
    }

    public String getTable()
    {
        return mTable;
    }

    /**
     * An empty selection adds nothing, not even its arguments.
     */
    public SelectionBuilder where(String selection, String... selectionArgs)
    {
        if (TextUtils.isEmpty(selection))
            return this;

        if (mSelection.length() > 0)
            mSelection.append(" AND ");
        // The parentheses keep an OR inside one fragment from binding across the AND join;
        // where("a=? OR b=?") then where("c=?") gives (a=? OR b=?) AND (c=?).
        mSelection.append('(').append(selection).append(')');
        // Arguments are appended in call order so they line up left to right with the ?
        // placeholders; a null varargs array adds none.
        if (selectionArgs != null)
            Collections.addAll(mSelectionArgs, selectionArgs);
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy)
    {
        return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values)
    {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db)
    {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }

    private String getSelection()
    {
        // Null rather than an empty string, so SQLite acts on every row when no where() added
        // text.
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    private String[] getSelectionArgs()
    {
        // Always an array, and an empty one when no arguments were added.
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }
}
