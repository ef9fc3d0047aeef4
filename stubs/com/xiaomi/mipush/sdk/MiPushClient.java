// Stand-in for the Xiaomi push client (the real client is not served here). It keeps the app's
// registration and logs it; no push server is reached, so no registration id comes back.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String appId;
    private static String appKey;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
        Logger.log("registerPush " + context.getPackageName() + " appId=" + appId + " appKey=" + appKey);
    }
}
