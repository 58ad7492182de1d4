/*
 * Static helpers shared across the app: API-level checks that choose between compatibility
 * implementations, screen-size detection, cursor loading and parsing of timer rows, duration
 * formatting, and ringtone setup. saveSonarRingtone copies the bundled sounds through
 * RingtoneHelper and records success in shared preferences. doUpgradeStuff clears that record,
 * removes the old media entries and repeats the copy when the installed version code is one it
 * handles.
 */
package com.brimelin.holotimer.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.backup.CompatBackupManager;
import com.brimelin.holotimer.backup.CompatBackupManagerFroyo;
import com.brimelin.holotimer.backup.CompatBackupManagerLegacy;
import com.brimelin.holotimer.model.Timer;

import java.io.File;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class AppUtils
{
    /**
     * True on API 11 and above; ActivityHelper, getAlertBuilder and NotificationHelper branch on
     * it.
     */
    public static boolean isHoneycomb()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isIceCreamSandwich()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isFroyo()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
    
    @SuppressLint("NewApi")
    public static boolean isTablet(final Context context)
    {
        // From API 13 the configuration reports the smallest width in dp, and 600dp or more counts
        // as a tablet. Older devices fall back to the coarse screen-size bucket, where large or
        // bigger counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
        {
            Configuration config = context.getResources().getConfiguration();
            return (config.smallestScreenWidthDp >= 600);
        }
        else 
            return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    @SuppressLint("NewApi")
    public static CompatBackupManager getBackupManager()
    {
        // Devices on API 8 and later get the Froyo implementation; older ones get the legacy one.
        return isFroyo() ? new CompatBackupManagerFroyo() : new CompatBackupManagerLegacy();
    }

    @SuppressLint("NewApi")
    public static AlertDialog.Builder getAlertBuilder(Context context)
    {
        // The constructor that takes a theme exists only from API 11, so older devices get the
        // default dialog style.
        return isHoneycomb() ? new AlertDialog.Builder(context, R.style.HoloTimer_Dialog_Dark) : new AlertDialog.Builder(context);
    }

    /**
     * The caller packs the query into the bundle under the keys projection, selection,
     * selectionArgs and uri. The uri key must hold the content URI string that gets parsed.
     */
    public static CursorLoader buildCursorLoader(Context context, Bundle args)
    {
        CursorLoader loader = new CursorLoader(context);
        loader.setProjection(args.getStringArray("projection"));
        loader.setSelection(args.getString("selection"));
        loader.setSelectionArgs(args.getStringArray("selectionArgs"));
        loader.setUri(Uri.parse(args.getString("uri")));

        return loader;
    }
    
    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping the rest. For example,
     * 3,723,500 ms gives 1 h, leaving 123,500; that gives 2 min, leaving 3,500; that gives 3 s, so
     * the result is 01:02:03. Hours above 99 simply widen the first field.
     */
    public static String getFormattedTime(long duration)
    {
        long localDuration = duration;
        String format = "%02d:%02d:%02d";
        long hours = TimeUnit.MILLISECONDS.toHours(localDuration);
        
        localDuration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(localDuration);
        
        localDuration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(localDuration);
        
        return String.format(format, hours, minutes, seconds);
    }

    /**
     * Zero-based cursor positions read by parseTimer, so the query's projection must list its
     * columns in exactly this order.
     */
    public static class Columns
    {
        public static final int _ID = 0;
        public static final int GUID = 1;
        public static final int LABEL = 2;
        public static final int DURATION_MILLIS = 3;
        public static final int COUNT_USED = 4;
        public static final int LAST_START_MILLIS = 5;
    }

    public static Timer parseTimer(Cursor cursor)
    {
        Timer timer = new Timer();
        timer.setRawId(cursor.getInt(Columns._ID));
        timer.setGuid(cursor.getString(Columns.GUID));
        timer.setLabel(cursor.getString(Columns.LABEL));
        timer.setDuration(cursor.getLong(Columns.DURATION_MILLIS));
        timer.setCount(cursor.getInt(Columns.COUNT_USED));
        timer.setLastUsed(cursor.getLong(Columns.LAST_START_MILLIS));

        return timer;
    }

    public static boolean saveSonarRingtone(final Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean ringtonesSaved = true;
        
        // Attempt to save the ringtone to the device. If that's successful, record it
        // so we know not to try adding it again.
        final String strangeResult = RingtoneHelper.copyRingtoneToDevice(context, R.raw.strange_love, "strange_love.ogg");
        final String sonarResult = RingtoneHelper.copyRingtoneToDevice(context, R.raw.sonar_timer, "sonar_timer.ogg");
        // Both copies run before this check, so a failed first copy still attempts the second. The
        // flag is stored only when both return a path.
        if (sonarResult == null || strangeResult == null)
            ringtonesSaved = false;
        else
            prefs.edit().putBoolean(Constants.PREF_COPIED_RINGTONES, true).commit();
        
        return ringtonesSaved;
    }
    
    public static int getVersionCode(final Context context)
    {
        // Stays -1 when the package lookup fails, which doUpgradeStuff treats like any other
        // unhandled code.
        int versionCode = -1;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.wtf(Constants.LOG_TAG, "We should never get here: " + e.toString());
        }
        
        return versionCode;
    }
    
    public static void doUpgradeStuff(final Context context)
    {
        int versionCode = getVersionCode(context);
        // Only version code 27 triggers work, and it runs each time this is called on that
        // version. Every other code, -1 included, does nothing.
        switch(versionCode)
        {
            case 27:
            {
                // Clear the copied flag and the old ringtone entries, then copy the ringtones again.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().remove(Constants.PREF_COPIED_RINGTONES).commit();
                // Failures while deleting the old media rows are only logged, and the ringtones
                // are still copied again.
                try
                {
                    // Delete the ringtone entries from the media database
                    String path = Environment.getExternalStorageDirectory() + "/media/audio/ringtones/";
                    final String sonarName = "sonar_timer.ogg";
                    final File sonarRingtone = new File(path + sonarName);
                    context.getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(sonarRingtone.getAbsolutePath()), "title = ?", new String[] { "Sonar" });
                    
                    final String strangeName = "strange_love.ogg";
                    final File strangeRingtone = new File(path + strangeName);
                    context.getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(strangeRingtone.getAbsolutePath()), "title = ?", new String[] { "Strange Love" });
                }
                catch (Exception e)
                {
                    Log.w(Constants.LOG_TAG, "Warning: I can't clean up your mess... " + e.toString());
                }
                
                // The result is ignored. The flag removed above is set again only if both copies
                // succeed.
                saveSonarRingtone(context);
                break;
            }
            default:
                break;
        }
    }
}
