/*
 * Opens or creates the holotimer.db SQLite file and builds its single timers table the first time
 * the file is created. Column names come from HoloTimerContract.Timers, and the table name comes
 * from Tables, which the provider also uses.
 */
package com.brimelin.holotimer.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brimelin.holotimer.provider.HoloTimerContract.Timers;

/**
 * Local SQLite database for HoloTimer data.
 */
public class HoloTimerDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "holotimer.db";

    private static final int DB_VERSION = 1;

    /**
     * Only guid and duration are required; count_used starts at 0 when omitted, and label and
     * last_start_millis may be null.
     */
    private static final String CREATE_TIMERS = "CREATE TABLE "
            + Tables.TIMERS + " ("
            + Timers._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Timers.GUID + " TEXT NOT NULL,"
            + Timers.LABEL + " TEXT,"
            + Timers.DURATION_MILLIS + " INTEGER NOT NULL,"
            + Timers.COUNT_USED + " INTEGER NOT NULL DEFAULT 0,"
            + Timers.LAST_START_MILLIS + " INTEGER"
            + ");";

    public HoloTimerDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TIMERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    interface Tables {
        String TIMERS = "timers";
    }
}
