/*
 * A single call for reporting that backup data changed, implemented separately for each platform
 * level.
 */
package com.brimelin.holotimer.backup;

import android.content.Context;

public interface CompatBackupManager
{
    public void onDataChanged(Context context);
}
