/*
 * Exposes the timers table as a content provider. A static UriMatcher sorts each URI into either
 * the whole table or one row. Query, update and delete all go through buildSimpleSelection, which
 * picks the table and, for a row URI, filters on _id; the caller's selection and arguments are
 * then passed on. Insert, update and delete each notify content observers of the URI and tell the
 * backup manager the data changed. Unknown URIs throw UnsupportedOperationException.
 */
package com.brimelin.holotimer.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.brimelin.holotimer.util.AppUtils;
import com.brimelin.holotimer.util.SelectionBuilder;

/**
 * Provides access to the database of stored timers.
 */
public class HoloTimerProvider extends ContentProvider {

    /** The authority for the timer provider. */
    public static final String AUTHORITY = "com.brimelin.holotimer";

    // URI ID's
    private static final int TIMERS = 1;

    private static final int TIMERS_ID = 2;

    /**
     * Built once when the class loads; its codes decide the branches in getType, insert and
     * buildSimpleSelection.
     */
    private static UriMatcher sUriMatcher = buildUriMatcher();

    private HoloTimerDatabase mDatabase;

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(AUTHORITY, "timers", TIMERS);
        // The wildcard matches any single segment after timers, so timers/7 maps to TIMERS_ID
        // while timers/7/x matches nothing.
        matcher.addURI(AUTHORITY, "timers/*", TIMERS_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the database file; that happens on the first
        // getReadableDatabase or getWritableDatabase call.
        mDatabase = new HoloTimerDatabase(getContext());

        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        int uriMatch = sUriMatcher.match(uri);
        switch (uriMatch) {
            case TIMERS:
                type = HoloTimerContract.Timers.CONTENT_TYPE;
                break;
            case TIMERS_ID:
                type = HoloTimerContract.Timers.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDatabase.getReadableDatabase();

        final int match = sUriMatcher.match(uri);
        final Cursor cursor;

        final SelectionBuilder builder = buildSimpleSelection(uri, match);

        cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
        // Registers the cursor for change notifications on this URI, so the notifyChange calls in
        // the write methods can prompt whoever holds it to requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = mDatabase.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case TIMERS:
                // insertOrThrow raises an SQLException instead of returning -1, for example when
                // guid or duration_millis is missing and a NOT NULL constraint fails.
                long rowId = db.insertOrThrow(HoloTimerDatabase.Tables.TIMERS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);

                AppUtils.getBackupManager().onDataChanged(getContext());

                return HoloTimerContract.Timers.buildUri(String.valueOf(rowId));
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        SQLiteDatabase db = mDatabase.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        SelectionBuilder selectionBuilder = buildSimpleSelection(uri, match);
        // Observers are notified and a backup is requested whatever the affected row count,
        // including zero.
        int rowsAffected = selectionBuilder.where(selection, selectionArgs).update(db, values);
        getContext().getContentResolver().notifyChange(uri, null);

        AppUtils.getBackupManager().onDataChanged(getContext());
        return rowsAffected;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();

        final int match = sUriMatcher.match(uri);

        SelectionBuilder selectionBuilder = buildSimpleSelection(uri, match);
        int rowsAffected = selectionBuilder.where(selection, selectionArgs).delete(db);
        getContext().getContentResolver().notifyChange(uri, null);

        AppUtils.getBackupManager().onDataChanged(getContext());
        return rowsAffected;
    }

    /**
     * Builds a simple {@link SelectionBuilder} matching just the given
     * {@link Uri}.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri, int match) {
        SelectionBuilder builder = new SelectionBuilder();

        switch (match) {
            case TIMERS: {
                return builder.table(HoloTimerDatabase.Tables.TIMERS);
            }
            case TIMERS_ID: {
                // The id segment is bound as a query argument rather than joined into the SQL
                // text.
                final String timerId = HoloTimerContract.Timers.getId(uri);
                return builder.table(HoloTimerDatabase.Tables.TIMERS).where(
                        HoloTimerContract.Timers._ID + "=?", timerId);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }
}
