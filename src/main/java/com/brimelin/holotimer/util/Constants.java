/*
 * Shared string constants: the log tag, stored preference values and preference keys. The keys and
 * PREF_VAL strings are saved on the device, so renaming one would stop existing saved settings
 * from matching. PREF_COPIED_RINGTONES is set by AppUtils.saveSonarRingtone and removed by
 * AppUtils.doUpgradeStuff.
 */
package com.brimelin.holotimer.util;

/**
 * Various constants used across HoloTimer. This is mostly settings/preferences
 * stuff.
 */
public class Constants
{
    public static final String LOG_TAG = "HoloTimer";
    
    public static final String PREF_VAL_30_SECONDS = "30seconds";
    public static final String PREF_VAL_60_SECONDS = "60seconds";
    public static final String PREF_VAL_120_SECONDS = "120seconds";
    public static final String PREF_VAL_300_SECONDS = "300seconds";
    public static final String PREF_VAL_NEVER = "never";
    
    public static final String PREF_CATEGORY_NOTIFICATIONS = "com.brimelin.holotimer.pref.category.NOTIFICATIONS";
    public static final String PREF_AUDIO_FEEDBACK = "com.brimelin.holotimer.pref.AUDIO_FEEDBACK";
    public static final String PREF_CUSTOM_RINGTONE_URI = "com.brimelin.holotimer.pref.CUSTOM_URI";
    public static final String PREF_RINGTONE = "com.brimelin.holotimer.pref.RINGTONE";
    public static final String PREF_SHOULD_VIBRATE = "com.brimelin.holotimer.pref.SHOULD_VIBRATE";
    public static final String PREF_LAST_BACKUP = "com.brimelin.holotimer.pref.LAST_BACKUP";
    public static final String PREF_AUTO_DISMISS = "com.brimelin.holotimer.pref.AUTO_DISMISS";
    public static final String PREF_COPIED_RINGTONES = "com.brimelin.holotimer.pref.COPIED_RINGTONES";
}
