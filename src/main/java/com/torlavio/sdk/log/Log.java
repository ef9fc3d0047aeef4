package com.torlavio.sdk.log;

/**
 * The MAR SDK's log, written to android.util.Log.
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
