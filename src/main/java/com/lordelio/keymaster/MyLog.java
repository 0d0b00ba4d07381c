package com.lordelio.keymaster;

import android.util.Log;

/**
 * <pre>
 * parameter tag is defined as the first parameter due to its importance;
 * the parameter msg is defined as the second parameter,
 * so that we develop the habit of generating messages directly.(not with StringBuilder)
 * </pre>
 */

class MyLog {

    /**
     * A constant false, so v, d and w never write anything, while i, e and wtf always do. Callers
     * still build the message strings.
     */
    private static final boolean isDebug = false;

    // little remind:
// Log.v = Verbose, Log.d = Debug, Log.i = Info, Log.w = Warning, Log.e = Error, wtf = What a Terrible Failure

    /*
     * Verbose:
     * <p>The Log.VERBOSE priority designates the most minute/extensive form of logging information.
     * <p>This information can be used for diagnostic purposes, such as validating algorithms.</p>
     */
    static void v(String tag, String msg) {

        if (isDebug) Log.v(tag, msg);
    }

    static void v(String tag, String msg, Throwable tr) {

        if (isDebug) Log.v(tag, msg, tr);
    }

    /*
     * Debug:
     * <p>The Log.DEBUG priority designates slightly less minute/extensive form of logging information than Verbose.
     * <p>This information can be used for debug purposes, such as verifying flows and logical paths etc.</p>
     */
    static void d(String tag, String msg) {

        if (isDebug) Log.d(tag, msg);
    }

    /*
     * Information:
     * <p>The Log.INFO priority designates verbose informational messages that are best used during development or to log higher level informational events.</p>
     */
    static void i(String tag, String msg) {

        // Not gated by isDebug, unlike v, d and w.
        Log.i(tag, msg);
    }

    /*
     * Warning:
     * <p>The Log.WARNING priority designates a message of a potentially harmful situation.</p>
     */
    static void w(String tag, String msg) {

        if (isDebug) Log.w(tag, msg);
    }

    /*
     * Warning:
     * <p>The Log.WARNING priority will automatically print the throwable tr if it is non-null.</p>
     */
    static void w(String tag, String msg, Throwable tr) {

        if (isDebug) Log.w(tag, msg, tr);
    }

    /*
     * Error:
     * <p>The Log.ERROR priority designates a message of an error.</p>
     */
    static void e(String tag, String msg) {

        Log.e(tag, msg);
    }

    /*
     * Error:
     * <p>The Log.ERROR priority will automatically print the throwable tr if it is non-null.</p>
     */
    static void e(String tag, String msg, Throwable tr) {

        Log.e(tag, msg, tr);
    }

    /*
     * A serious error occurs or the privacy has been damaged
     * What a Terrible Failure (WTF)
     */
    static void wtf(String tag, String msg) {

        // Depending on system settings, Log.wtf can end the process.
        Log.wtf(tag, msg);
    }

    static void wtf(String tag, String msg, Throwable tr) {

        Log.wtf(tag, msg, tr);
    }
}
