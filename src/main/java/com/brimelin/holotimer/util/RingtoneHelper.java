/*
 * Places bundled audio where the media store can index it as a ringtone. copyRingtoneToDevice
 * copies a raw resource into a ringtones folder on external storage, asks the media scanner to
 * index it, and returns the file path or null on failure. createRingtoneEntry takes such a path
 * and inserts a media-store row flagged as ringtone, notification and alarm sound, returning the
 * new Uri or null.
 */
package com.brimelin.holotimer.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RingtoneHelper
{
    public static String copyRingtoneToDevice(final Context context, final int resourceId, final String fileName)
    {
        // Read the file from the application resources
        byte[] buffer = null;
        final InputStream inputStream = context.getResources().openRawResource(resourceId);
        try
        {
            // The whole resource goes into one buffer sized by available(), filled by a single
            // read call. A read of zero or fewer bytes returns null before anything touches
            // storage.
            int size = inputStream.available();
            buffer = new byte[size];
            int bytesRead = inputStream.read(buffer);
            inputStream.close();
            
            if (bytesRead <= 0)
            {
                Log.w(Constants.LOG_TAG, "Warning: read 0 bytes from the ringtone stream.");
                return null;
            }
        }
        catch (IOException e)
        {
            Log.w(Constants.LOG_TAG, "Warning: could not copy sonar ringtone... " + e.toString());
            return null;
        }

        // Write it to the device's ringtone directory.
        String path = Environment.getExternalStorageDirectory() + "/media/audio/ringtones/";
        // mkdirs also creates any missing parent folders under external storage.
        boolean pathExists = (new File(path)).exists();
        if (!pathExists)
            new File(path).mkdirs();
        
        // Any existing file with the same name is deleted first, so the new copy replaces it.
        boolean exist = (new File(path + fileName)).exists();
        if (exist)
            (new File(path + fileName)).delete();
            
        FileOutputStream outputStream = null;
        try
        {
            outputStream = new FileOutputStream(path + fileName);
            outputStream.write(buffer);
            outputStream.flush();
            outputStream.close();
        }
        catch (FileNotFoundException e)
        {
            Log.w(Constants.LOG_TAG, "Warning: could not save the sonar ringtone... " + e.toString());
            return null;
        }
        catch (IOException e)
        {
            Log.w(Constants.LOG_TAG, "Warning could not save the sonar ringtone... " + e.toString());
            // A failed write leaves the stream open.
            try
            {
                outputStream.close();
            }
            catch (IOException closeError)
            {
            }
            return null;
        }
        
        // Tell the media scanner about the new file so that it is immediately available to the user.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ path + fileName)));
        
        // The returned path is the one AppUtils.saveSonarRingtone checks against null.
        return path + fileName;
    }

    public static Uri createRingtoneEntry(final Context context, final String fileName, final String name)
    {
        Uri newUri = null;
        final File newFile = new File(fileName);
        
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, "Sample Studio");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        
        try
        {
            // Rows with the same title at this content URI are removed first, so repeated calls
            // leave one entry per title.
            context.getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath()), "title = ?", new String[] { name });
            newUri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath()), values);
            Log.d(Constants.LOG_TAG, "URI : " + newUri.toString());
        }
        catch (Exception e)
        {
            // Any failure in the delete or insert ends up here and the method returns null.
            Log.w(Constants.LOG_TAG, "Warning: could not save ringtone metadata.... " + e.toString());
        }
        
        return newUri;
    }
}
