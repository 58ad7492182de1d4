package com.brimelin.holotimer.util;

import java.util.concurrent.TimeUnit;

/**
 * The time units the app converts between. TimeUnit does the conversions.
 */
public class TimeUtils
{
    public static final TimeUnit MILLISECONDS = TimeUnit.MILLISECONDS;
    public static final TimeUnit SECONDS = TimeUnit.SECONDS;
    public static final TimeUnit MINUTES = TimeUnit.MINUTES;
    public static final TimeUnit HOURS = TimeUnit.HOURS;
}
