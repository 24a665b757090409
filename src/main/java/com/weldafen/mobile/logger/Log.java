/*
 * Forwards info and debug messages to one static LogNode; setLogNode must be called first, because
 * mLogNode starts null and i or d would throw.
 */
package com.weldafen.mobile.logger;

/**
 * The app's log calls, handed on to the LogNode that MobileUtils.initializeLogging() sets.
 */
public class Log {
    private static LogNode mLogNode;

    public static void setLogNode(LogNode node) {
        mLogNode = node;
    }

    public static void i(String tag, String msg) {
        mLogNode.println(android.util.Log.INFO, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        mLogNode.println(android.util.Log.DEBUG, tag, msg, null);
    }
}
