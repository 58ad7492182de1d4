package com.brimelin.holotimer.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for SQLite database and content provider integration.
 */
public class HoloTimerContract {

    interface TimerColumns {

        String GUID = "guid";

        String LABEL = "label";

        String DURATION_MILLIS = "duration_millis";

        String COUNT_USED = "count_used";

        String LAST_START_MILLIS = "last_start_millis";
    }

    /**
     * Must use the provider's AUTHORITY, or URIs built here won't match its UriMatcher.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://"
            + HoloTimerProvider.AUTHORITY);

    private static final String PATH_TIMERS = "timers";

    public static class BaseContract {
        public static String getId(Uri uri) {
            // Expects item URIs like timers/<id>, where segment 1 is the ID. A directory URI has
            // only one segment, so this throws IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }
    }

    public static class Timers extends BaseContract implements BaseColumns, TimerColumns {

        /** MIME type for directory of timers. */
        public static final String CONTENT_TYPE
                = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.brimelin.holotimer.timers";

        /** MIME type for individual timers. */
        public static final String CONTENT_ITEM_TYPE
                = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.brimelin.holotimer.timers";

        /** URI for directory of timers. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TIMERS).build();

        /**
         * The id becomes one extra path segment, so "5" gives timers/5.
         */
        public static Uri buildUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }
}
