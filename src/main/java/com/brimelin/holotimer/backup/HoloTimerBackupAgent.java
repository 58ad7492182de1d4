/*
 * Backs up and restores the timers table through Android key/value backup, storing it as one JSON
 * array entity under BACKUP_KEY_TIMERS. onBackup reads a long marker from the old state. It
 * exports all rows again unless that marker equals the LAST_BACKUP preference, and a failed read,
 * such as an empty old state, also triggers the export. Each export writes the current time to the
 * new state. onRestore scans the entities for that key and merges each JSON object into the
 * provider by guid, updating rows that already exist and inserting the rest.
 */
package com.brimelin.holotimer.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brimelin.holotimer.provider.HoloTimerContract;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoloTimerBackupAgent extends BackupAgent
{
    /**
     * The order must match the indexes in Columns, because backupTimers reads the cursor by
     * position.
     */
    public static String[]      PROJECTION         = new String[]
                                                   {
            "guid",
            "label",
            "duration_millis",
            "count_used",
            "last_start_millis"               };
    
    /**
     * Has one column, whose index is RestoreColumns.GUID.
     */
    public static String[]      PROJECTION_RESTORE         = new String[]
                                                   {
            "guid"            };
    
    public static class Columns
    {
        /** The guid of the timer. */
        public static final int    GUID               = 0;
        
        /** The label of the timer. Returned as a String. */
        public static final int    LABEL              = 1;
        
        /** The duration of the timer in milliseconds. Returned as a long. */
        public static final int    DURATION_MILLIS    = 2;
        
        /** The count of times used. Returned as an int. */
        public static final int    COUNT_USED         = 3;
        
        /** The last start time. Returned as a long. */
        public static final int    LAST_START_MILLIS  = 4;
    }
    
    public static class RestoreColumns
    {
        /** The guid of the timer. */
        public static final int    GUID               = 0;
    }
    
    /**
     * The entity key under which the whole JSON array is written and later looked for during
     * restore.
     */
    public static final String BACKUP_KEY_TIMERS = "com.brimelin.holotimer.key.TIMERS_BACKUP";
    
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState)
    {
        // Open the old state.
        FileInputStream instream = new FileInputStream(oldState.getFileDescriptor());
        // On the first backup the old state is empty, so readLong throws and the catch below
        // exports everything.
        DataInputStream in = new DataInputStream(instream);
        
        // Get the shared prefs for our backup marker
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        try
        {
            // Get the backup marker
            long lastModified = in.readLong();
            
            // Get the last saved backup data appropriately
            long oldLastModified = prefs.getLong("com.brimelin.holotimer.pref.LAST_BACKUP", -1);
            
            // Backup our timers if the data have changed
            if (lastModified != oldLastModified)
            {
                backupTimers(data, newState);
            }
        }
        catch (Exception e)
        { // If this was the first backup, there is no old state. Backup.
            // Any failure while reading the marker, not only a missing one, leads to a full
            // export.
            backupTimers(data, newState);
        }
    }
    
    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
    {
        try
        {
            // Get the timer data from the backup.
            while (data.readNextHeader())
            {
                String key = data.getKey();
                // The entity's byte count, which restoreTimers uses to size its read buffer.
                int dataSize = data.getDataSize();
                
                // See if the key belongs to the timers.
                if (key.equals(BACKUP_KEY_TIMERS))
                {
                    // Entities with other keys are not read, and readNextHeader moves past their
                    // unread data.
                    restoreTimers(data, dataSize);
                }
            }
        }
        catch (IOException e)
        {
            Log.e("HoloTimer", "Error restoring the timers from the Backup Agent..." + e.toString());
        }
    }
    
    /** Backs up all of the timer data in a json representation. */
    private void backupTimers(BackupDataOutput data, ParcelFileDescriptor newState)
    {
        // Populate the Json Array
        ContentResolver resolver = getContentResolver();
        Cursor c = resolver.query(HoloTimerContract.Timers.CONTENT_URI, PROJECTION, null, null,
                null);
        
        JSONArray array = new JSONArray();
        
        // Convert to JSON objects
        if (c != null)
        {
            try
            {
                // Each row becomes one object whose field names match the provider column names,
                // which restoreTimers reads back.
                while (c.moveToNext())
                {
                    JSONObject timer = new JSONObject();
                    
                    timer.put("guid", c.getString(Columns.GUID));
                    timer.put("label", c.getString(Columns.LABEL));
                    timer.put("duration_millis",
                            c.getLong(Columns.DURATION_MILLIS));
                    timer.put("count_used", c.getInt(Columns.COUNT_USED));
                    timer.put("last_start_millis",
                            c.getLong(Columns.LAST_START_MILLIS));
                    
                    array.put(timer);
                }
                
                c.close();
            }
            catch (JSONException e)
            {
                Log.e("HoloTimer", "Error backing up timers..." + e.toString());
            }
        }
        
        // Encoded with the platform default charset; restoreTimers decodes with new String, which
        // uses the same default.
        byte[] buffer = array.toString().getBytes();
        
        try
        {
            int len = buffer.length;
            // The length in the header must equal the number of bytes passed to writeEntityData.
            data.writeEntityHeader(BACKUP_KEY_TIMERS, len);
            data.writeEntityData(buffer, len);
            
            // Save the backup marker
            FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
            DataOutputStream out = new DataOutputStream(outstream);
            
            // The marker is the export time, stored in the new state that the next onBackup
            // receives as its old state.
            long modified = System.currentTimeMillis();
            out.writeLong(modified);
        }
        catch (IOException e)
        {
            Log.e("HoloTimer", "Error saving the timer backup file..." + e.toString());
        }
    }
    
    /** Restores all timer data into the database. */
    private void restoreTimers(BackupDataInput data, int dataSize)
    {
        ContentResolver resolver = getContentResolver();
        
        // Get the guids from the db
        Cursor c = resolver.query(HoloTimerContract.Timers.CONTENT_URI, PROJECTION_RESTORE, null,
                null, null);
        // Guids already in the database are collected first, so each restored entry can choose
        // between update and insert.
        ArrayList<String> guids = new ArrayList<String>();
        if (c != null)
        {
            while (c.moveToNext())
            {
                guids.add(c.getString(RestoreColumns.GUID));
            }
            
            c.close();
        }
        
        try
        {
            // Build the JSON array
            byte[] backup = new byte[dataSize];
            // Reads exactly the dataSize bytes announced in the entity header.
            data.readEntityData(backup, 0, dataSize);
            JSONArray array = new JSONArray(new String(backup));
            
            // Populate the database
            for (int i = 0, size = array.length(); i < size; i++)
            {
                ContentValues vals = new ContentValues();
                
                // Each field access throws JSONException when a key is missing, which ends the
                // loop. Entries written before that point stay in the database.
                JSONObject timer = array.getJSONObject(i);
                
                // Populate the content values
                vals.put("guid", timer.getString("guid"));
                vals.put("label", timer.getString("label"));
                vals.put("duration_millis",
                        timer.getLong("duration_millis"));
                vals.put("count_used", timer.getInt("count_used"));
                vals.put("last_start_millis",
                        timer.getLong("last_start_millis"));
                
                // A guid that is present causes an update of that row, so restoring the same
                // backup twice does not duplicate timers.
                if (guids.contains(timer.getString("guid")))
                { // update
                    // The guid is bound as a selection argument instead of being joined into the
                    // clause.
                    String constraint = "guid= ?";
                    resolver.update(HoloTimerContract.Timers.CONTENT_URI, vals, constraint,
                            new String[]
                            { timer.getString("guid") });
                }
                else
                { // insert
                    resolver.insert(HoloTimerContract.Timers.CONTENT_URI, vals);
                }
            }
            
        }
        catch (IOException e)
        {
            Log.e("HoloTimer", "Error restoring the database from backup...." + e.toString());
        }
        catch (JSONException e)
        {
            Log.e("HoloTimer", "Error restoring the database from backup...." + e.toString());
        }
    }
    
}
