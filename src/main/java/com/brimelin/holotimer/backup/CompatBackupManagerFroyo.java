/*
 * Tells the platform BackupManager that this app's data changed, so that a backup is requested.
 */
package com.brimelin.holotimer.backup;

import android.app.backup.BackupManager;
import android.content.Context;

public class CompatBackupManagerFroyo implements CompatBackupManager
{
    @Override
    public void onDataChanged(Context context)
    {
        BackupManager manager = new BackupManager(context);
        manager.dataChanged();
    }
}
