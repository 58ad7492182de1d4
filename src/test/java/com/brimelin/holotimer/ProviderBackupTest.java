/*
 * Tests the timers content provider through the application's content resolver, and the backup
 * agent's round trip through JSON. The helpers build row values, read rows back as "guid label
 * millis" strings sorted by guid, count the data-changed calls the shadow BackupManager has
 * recorded, and open files for the agent's state. One test checks that each write notifies the
 * table URI and flags a backup. Another checks that unknown or misused URIs throw
 * UnsupportedOperationException. The last checks that backup writes a single JSON entity and that
 * restore merges rows by guid.
 */
package com.brimelin.holotimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.brimelin.holotimer.backup.HoloTimerBackupAgent;
import com.brimelin.holotimer.provider.HoloTimerContract.Timers;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProviderBackupTest {

    /**
     * Gives each test fresh files for the agent's old and new state, and removes them afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static ContentValues values(String guid, String label, long millis) {
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("label", label);
        values.put("duration_millis", millis);
        return values;
    }

    /**
     * Sorting by guid makes the expected lists read in g1, g2, g3 order. A query with no matches
     * gives an empty list.
     */
    static List<String> rows(Uri uri, String selection, String... args) {
        Cursor c = resolver().query(uri, new String[] { "guid", "label", "duration_millis" }, selection, args, "guid");
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getLong(2));
        }
        c.close();
        return rows;
    }

    static int backupFlags() {
        return shadowOf(new BackupManager(RuntimeEnvironment.getApplication())).getDataChangedCount();
    }

    /**
     * MODE_CREATE is combined with every mode passed in.
     */
    static ParcelFileDescriptor open(File file, int mode) throws Exception {
        return ParcelFileDescriptor.open(file, mode | ParcelFileDescriptor.MODE_CREATE);
    }

    @Test
    public void providerInsertsQueriesUpdatesAndDeletesAndFlagsEachWrite() {
        ShadowContentResolver shadow = shadowOf(resolver());
        Uri first = resolver().insert(Timers.CONTENT_URI, values("g1", "Eggs", 420000));
        Uri second = resolver().insert(Timers.CONTENT_URI, values("g2", "Tea", 180000));
        resolver().insert(Timers.CONTENT_URI, values("g3", "Rice", 900000));
        // Each inserted row's URI is the table URI plus its id, so the second insert ends in /2.
        assertEquals(Timers.CONTENT_URI + "/2", second.toString());
        // Each of the three inserts flags one backup.
        assertEquals(3, backupFlags());
        assertEquals(Timers.CONTENT_URI, shadow.getNotifiedUris().get(0).uri);

        assertEquals(List.of("g1 Eggs 420000", "g2 Tea 180000", "g3 Rice 900000"), rows(Timers.CONTENT_URI, null));
        // An item URI limits the query to that row. A selection then narrows it further, so first
        // with label Tea finds nothing.
        assertEquals(List.of("g2 Tea 180000"), rows(second, null));
        assertEquals(List.of("g1 Eggs 420000"), rows(first, "label = ?", "Eggs"));
        assertEquals(List.of(), rows(first, "label = ?", "Tea"));

        ContentValues label = new ContentValues();
        label.put("label", "Green tea");
        assertEquals(1, resolver().update(Timers.CONTENT_URI, label, "guid = ?", new String[] { "g2" }));
        // The item URI for g1 and the selection for g2 together match no row, so the count is 0.
        assertEquals(0, resolver().update(first, label, "guid = ?", new String[] { "g2" }));
        assertEquals(List.of("g2 Green tea 180000"), rows(Timers.CONTENT_URI, "guid = ?", "g2"));

        assertEquals(1, resolver().delete(Timers.CONTENT_URI, "guid = ?", new String[] { "g1" }));
        assertEquals(List.of("g2 Green tea 180000", "g3 Rice 900000"), rows(Timers.CONTENT_URI, null));
        assertEquals(1, resolver().delete(second, null, null));
        assertEquals(List.of("g3 Rice 900000"), rows(Timers.CONTENT_URI, null));
        // Three inserts, two updates and two deletes make 7. The update that changed no row still
        // flagged a backup and sent a notification.
        assertEquals(7, backupFlags());
        assertEquals(7, shadow.getNotifiedUris().size());
    }

    @Test
    public void unknownUrisAreRefused() {
        // The table part of this authority's URI is not one the provider serves.
        Uri unknown = Uri.parse("content://com.brimelin.holotimer/alarms");
        try {
            resolver().query(unknown, null, null, null, null);
            fail("query");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Inserting is refused on an item URI.
            resolver().insert(Timers.buildUri("4"), values("g4", "Soup", 1000));
            fail("insert into an item");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver().delete(unknown, null, null);
            fail("delete");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void backupWritesTheTimersAsJsonAndRestoreUpdatesByGuidAndInsertsTheRest() throws Exception {
        resolver().insert(Timers.CONTENT_URI, values("g1", "Eggs", 420000));
        resolver().insert(Timers.CONTENT_URI, values("g2", "Tea", 180000));
        HoloTimerBackupAgent agent = Robolectric.buildBackupAgent(HoloTimerBackupAgent.class).create().get();

        File oldState = folder.newFile();
        File newState = folder.newFile();
        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        // The old state file is empty, as it would be on a first backup.
        agent.onBackup(open(oldState, ParcelFileDescriptor.MODE_READ_ONLY), data,
                open(newState, ParcelFileDescriptor.MODE_WRITE_ONLY));
        List<BackupDataEntity> entities = shadowOf(data).getEntities();
        assertEquals(1, entities.size());
        assertEquals(HoloTimerBackupAgent.BACKUP_KEY_TIMERS, entities.get(0).key());
        // The entity's bytes, up to dataSize, decode to a JSON array of the timers. Index 1 is
        // Tea, the second insert.
        JSONArray timers = new JSONArray(new String(entities.get(0).data(), 0, entities.get(0).dataSize()));
        assertEquals(2, timers.length());
        assertEquals("Tea", timers.getJSONObject(1).getString("label"));
        assertEquals(180000, timers.getJSONObject(1).getLong("duration_millis"));
        // The new state file must begin with a positive long.
        try (DataInputStream marker = new DataInputStream(new FileInputStream(newState))) {
            assertTrue(marker.readLong() > 0);
        }

        // Restored onto a device that has one of the two timers, under another label.
        resolver().delete(Timers.CONTENT_URI, "guid = ?", new String[] { "g2" });
        ContentValues label = new ContentValues();
        label.put("label", "Hard eggs");
        // With no selection the update relabels every row, and only g1 is left, now called Hard
        // eggs.
        resolver().update(Timers.CONTENT_URI, label, null, null);
        // The first restore puts g1's label back and inserts g2 again. The second must change
        // nothing and add no duplicates.
        for (int i = 0; i < 2; i++) {
            agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(entities.get(0)).build(), 28,
                    open(folder.newFile(), ParcelFileDescriptor.MODE_WRITE_ONLY));
            assertEquals(List.of("g1 Eggs 420000", "g2 Tea 180000"), rows(Timers.CONTENT_URI, null));
        }
    }
}
