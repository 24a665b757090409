/*
 * Appends the throwable's stack trace to the message when one is given, then writes it to logcat
 * at the given priority.
 */
package com.weldafen.mobile.logger;

/**
 * A LogNode that writes to android.util.Log, and so to logcat.
 */
public class LogWrapper implements LogNode {
    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        if (tr != null) {
            msg = msg + "\n" + android.util.Log.getStackTraceString(tr);
        }
        android.util.Log.println(priority, tag, msg);
    }
}
