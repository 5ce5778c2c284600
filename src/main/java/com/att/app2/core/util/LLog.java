/*
 * Wraps android.util.Log with static helpers that print only while logging is switched on through
 * setDebuggable, except e, which always prints. Every entry is written under appTag, whatever tag
 * is passed in. The caller's tag goes into the message body instead, after the thread id and the
 * shortened thread name. Each overload without a tag, and each int overload, routes through the
 * tagged String form with appTag, so every entry takes the same formatting path.
 */
package com.att.app2.core.util;

import android.util.Log;

import org.apache.commons.lang.StringUtils;

public class LLog {

    public static String appTag = "Digital Life App 2";
    private static String messagePreifx = "";
    /**
     * Starts false, so v, d, i and w print nothing until setDebuggable(true) is called.
     */
    private static boolean logEnabled = false;
    /**
     * Thread names longer than this are cut to their first characters, so "AsyncTask #1" becomes
     * "AsyncT" with the default of 6.
     */
    public static int threadNameMaxLen = 6;
    /**
     * When true, the caller's tag is left out of the message body, and since buildTag ignores it
     * too, that tag then appears nowhere.
     */
    public static boolean overrideDevTags = false;

    public static void v(String tag, String message) {
        if (logEnabled)
            Log.v(buildTag(tag), buildMessage(tag, message));
    }

    public static void d(String tag, String message) {
        if (logEnabled)
            Log.d(buildTag(tag), buildMessage(tag, message));
    }

    public static void i(String tag, String message) {
        if (logEnabled)
            Log.i(buildTag(tag), buildMessage(tag, message));
    }

    public static void w(String tag, String message) {
        if (logEnabled)
            Log.w(buildTag(tag), buildMessage(tag, message));
    }

    /**
     * Not gated by logEnabled, so errors are written even when debugging is off.
     */
    public static void e(String tag, String message, Throwable tr) {
        Log.e(buildTag(tag), buildMessage(tag, message), tr);
    }

    public static void v(String message) {
        v(appTag, message);
    }

    public static void d(String message) {
        d(appTag, message);
    }

    public static void i(String message) {
        i(appTag, message);
    }

    public static void w(String message) {
        w(appTag, message);
    }

    public static void e(String message, Throwable tr) {
        e(appTag, message, tr);
    }

    public static void v(int message) {
        v(convertInt(message));
    }

    public static void d(int message) {
        d(convertInt(message));
    }

    public static void i(int message) {
        i(convertInt(message));
    }

    public static void w(int message) {
        w(convertInt(message));
    }

    public static void e(int message, Throwable tr) {
        e(convertInt(message), tr);
    }

    /**
     * Ignores its argument and returns appTag, so all entries share one logcat tag.
     */
    private static String buildTag(String tag) {
        return appTag;

    }

    /**
     * For example, with a blank prefix, thread id 42, thread name "main", tag "Net" and message
     * "ok", the result is "42:main-Net: ok".
     */
    private static String buildMessage(String tag, String message) {

        long threadId = Thread.currentThread().getId();
        String threadName = Thread.currentThread().getName();
        if (threadName.length() > threadNameMaxLen) {
            threadName = threadName.substring(0, threadNameMaxLen);
        }

        StringBuilder messageBuilder = new StringBuilder();
        if (StringUtils.isNotBlank(messagePreifx)) {
            messageBuilder.append(messagePreifx);
            messageBuilder.append(" ");
        }

        messageBuilder.append(threadId);

        if (StringUtils.isNotBlank(threadName)) {
            messageBuilder.append(":");
            messageBuilder.append(threadName);
        }

        if (!overrideDevTags) {
            messageBuilder.append("-");
            messageBuilder.append(tag);
        }

        return messageBuilder.append(": ").append(message).toString();
    }

    public static void setDebuggable(boolean debuggable) {
        logEnabled = debuggable;
    }

    /**
     * Turns the number into its decimal text, so 7 is logged as "7".
     */
    private static String convertInt(int message) {
        return "" + message;
    }

}
