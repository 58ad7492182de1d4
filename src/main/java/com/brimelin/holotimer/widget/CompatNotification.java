/*
 * Common setter and getter contract for building a Notification, with one subclass that uses
 * Notification.Builder and another that fills in a Notification directly. Every setter returns the
 * same object so calls can be chained, and createNotification yields the result.
 */
package com.brimelin.holotimer.widget;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public abstract class CompatNotification {
    
    /**
     * Held for subclasses that need a Context when they set the notification's content.
     */
    final Context mContext;
    
    protected CompatNotification(Context context) {
        mContext = context;
    }
    
    public abstract CompatNotification setIcon(int icon);
    public abstract CompatNotification setTickerText(String tickerText);
    public abstract CompatNotification setWhen(long when);
    public abstract CompatNotification setContentTitle(String title);
    public abstract CompatNotification setContentText(String text);
    public abstract CompatNotification setIntent(PendingIntent intent);
    /**
     * Turns on a fixed vibration pattern; the subclass decides how it is applied.
     */
    public abstract CompatNotification setVibrate();
    /**
     * A null uri means the platform default notification sound.
     */
    public abstract CompatNotification setRingtone(Uri uri);
    public abstract int getIcon();
    public abstract String getTickerText();
    public abstract long getWhen();
    public abstract String getContentTitle();
    public abstract String getContentText();
    public abstract PendingIntent getIntent();
    public abstract Notification createNotification();
    
}
