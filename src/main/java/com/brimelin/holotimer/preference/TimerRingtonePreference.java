/*
 * Stores the chosen ringtone as a string under this preference's key. When restoring, it falls
 * back to a separately saved custom URI string if the key has never been set.
 */
package com.brimelin.holotimer.preference;

import android.content.Context;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

public class TimerRingtonePreference extends RingtonePreference {

    public TimerRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Uri onRestoreRingtone() {
        String customUri = getSharedPreferences().getString(
                "com.brimelin.holotimer.pref.CUSTOM_URI", "");
        String ringtoneUri = getSharedPreferences()
                .getString(getKey(), customUri);

        return Uri.parse(ringtoneUri);
    }

    @Override
    protected void onSaveRingtone(Uri ringtoneUri) {
        if (ringtoneUri != null) {
            getEditor().putString(getKey(), ringtoneUri.toString()).commit();
        } else {
            // Choosing no ringtone saves the literal "silent", so the key exists afterward and the
            // custom URI fallback no longer applies.
            getEditor().putString(getKey(), "silent").commit();
        }
    }
}
