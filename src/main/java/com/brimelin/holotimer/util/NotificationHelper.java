/*
 * Hands out notifications suited to the device's API level. Callers create a helper once and call
 * newNotification for each notification they need.
 */
package com.brimelin.holotimer.util;

import android.content.Context;

import com.brimelin.holotimer.widget.CompatNotification;
import com.brimelin.holotimer.widget.CompatNotificationHoneycomb;
import com.brimelin.holotimer.widget.CompatNotificationLegacy;

public class NotificationHelper
{    
    protected Context mContext;
    
    protected NotificationHelper(Context context)
    {
        mContext = context;
    }
    
    public static NotificationHelper createInstance(Context context)
    {
        return new NotificationHelper(context);
    }
    
    public CompatNotification newNotification()
    {
        // On API 11 and above this returns the Honeycomb variant; otherwise it returns the legacy
        // one.
        return AppUtils.isHoneycomb() ? new CompatNotificationHoneycomb(mContext) : new CompatNotificationLegacy(mContext);
    }
}
