package com.brimelin.holotimer.backup;

import android.content.Context;

/**
 * Used before Froyo. The call is accepted and ignored.
 */
public class CompatBackupManagerLegacy implements CompatBackupManager
{
    @Override
    public void onDataChanged(Context context)
    {
        // Do nothing. BackupManager doesn't exist yet.
    }
}
