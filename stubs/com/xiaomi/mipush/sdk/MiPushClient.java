// Stand-in for the Xiaomi push client (the real client is not served here). It keeps the app's
// registration in its log; no push server is reached, so no registration id comes back.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush " + context.getPackageName() + " appId=" + appId + " appKey=" + appKey);
    }
}
