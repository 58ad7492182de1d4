/*
 * Builds a Notification through Notification.Builder. Each setter passes its value to the builder
 * and also keeps a copy in a field, which is what the getters return. Vibration is held as a flag
 * and written onto the finished Notification in createNotification, so setVibrate can be called at
 * any point before that.
 */
package com.brimelin.holotimer.widget;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class CompatNotificationHoneycomb extends CompatNotification {

    /**
     * Copies of the values given to the builder, read back by the getters.
     */
    int mIcon;
    String mTickerText;
    long mWhen;
    String mContentTitle;
    String mContentText;
    /**
     * Applied only when createNotification builds the Notification.
     */
    boolean mShouldVibrate = false;
    PendingIntent mIntent;
    Notification.Builder mBuilder;

    public CompatNotificationHoneycomb(Context context) {
        super(context);
        mBuilder = new Notification.Builder(context);
    }

    @Override
    public CompatNotification setIcon(int icon) {
        mIcon = icon;
        mBuilder.setSmallIcon(icon);
        return this;
    }

    @Override
    public CompatNotification setTickerText(String tickerText) {
        mTickerText = tickerText;
        mBuilder.setTicker(tickerText);
        return this;
    }

    @Override
    public CompatNotification setWhen(long when) {
        mWhen = when;
        mBuilder.setWhen(when);
        return this;
    }

    @Override
    public CompatNotification setContentTitle(String title) {
        mContentTitle = title;
        mBuilder.setContentTitle(title);
        return this;
    }

    @Override
    public CompatNotification setContentText(String text) {
        mContentText = text;
        mBuilder.setContentText(text);
        return this;
    }

    @Override
    public CompatNotification setIntent(PendingIntent intent) {
        mIntent = intent;
        mBuilder.setContentIntent(intent);
        
        return this;
    }

    @Override
    public CompatNotification setVibrate() {
        // Only records the request; the pattern is added after the build.
        mShouldVibrate = true;
        return this;
    }

    @Override
    public CompatNotification setRingtone(Uri ringtone) {
        if (ringtone != null) {
            mBuilder.setSound(ringtone);
        } else {
            // default to standard android notification sound
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }
        return this;
    }

    @Override
    public int getIcon() {
        return mIcon;
    }

    @Override
    public String getTickerText() {
        return mTickerText;
    }

    @Override
    public long getWhen() {
        return mWhen;
    }

    @Override
    public String getContentTitle() {
        return mContentTitle;
    }

    @Override
    public String getContentText() {
        return mContentText;
    }

    @Override
    public PendingIntent getIntent() {
        return mIntent;
    }

    @Override
    public Notification createNotification() {
        Notification notification = mBuilder.getNotification();
        if (mShouldVibrate) {
            // In this pattern the first value is the delay before vibrating, and the rest
            // alternate between vibrating and pausing, all in milliseconds: wait 100, buzz 300,
            // pause 100, buzz 500.
            notification.vibrate = new long[] { 100, 300, 100, 500 };
        }
        return notification;
    }
    
}
