// Stand-in for the Xiaomi push client's log: its lines go to the app's logger once one is set.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        log("logger set for " + context.getPackageName());
    }

    static void log(String content) {
        if (logger == null) {
            Log.d("MiPush", content);
        } else {
            logger.log(content);
        }
    }
}
