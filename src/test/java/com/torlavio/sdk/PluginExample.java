/*
 * Drives the SDK end to end under Robolectric against a local MarServer. It starts MARSDK with
 * engine and push keys and the server's URL, and builds both plug-ins. Then it authenticates a
 * user, logs in, buys, tracks an event and a user property, and reports an ad result and a push
 * id. Main-thread idling runs the posted tasks before the OAID and the first server post are
 * printed.
 */
package com.torlavio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import cn.belnoro.android.q.OaidHelper;

import com.torlavio.sdk.gg.AdEvent;
import com.torlavio.sdk.verify.UToken;
import com.torlavio.server.MarServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The game's part: starts the MAR SDK and both plug-ins, then drives each job once and prints
 * the log and what the MAR server received. Run it with mvn -q test -Dtest=PluginExample.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MarServer server = new MarServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // OaidHelper reads this Settings.Global value; without it getOaid throws, as
        // PluginJobsTest checks.
        Settings.Global.putString(activity.getContentResolver(), "oaid", "example-oaid");

        Map<String, String> params = new HashMap<>();
        params.put("GravityEngine_ACCESS_TOKEN", "example-token");
        params.put("GravityEngine_CHANNEL", "example-channel");
        params.put("GravityEngine_DEBUG", "true");
        params.put("MI_PUSH_APPID", "example-app-id");
        params.put("MI_PUSH_APPKEY", "example-app-key");
        params.put("MI_PUSH_DEBUG", "true");
        params.put("MAR_SERVER_URL", server.url());
        MARSDK.getInstance().init(activity, new SDKParams(params));
        GravityEngineConversion conversion = new GravityEngineConversion(activity);
        new XiaoMiPush(activity);
        // Runs the tasks queued on the main looper while the plug-ins start, before any job is
        // driven.
        shadowOf(Looper.getMainLooper()).idle();

        // Authenticating first gives login a server user id and the push report a server token;
        // PluginJobsTest expects neither to act before auth.
        MARSDK.getInstance().onAuthResult(new UToken("10001", "example-server-token", "player"));
        conversion.login(new SDKParams(new HashMap<>()));
        Map<String, String> order = new HashMap<>();
        order.put("price", "6");
        order.put("productName", "60 gems");
        order.put("orderID", "order-1");
        order.put("payType", "alipay");
        conversion.purchase(new SDKParams(order));
        conversion.customEvent("tutorial_done", null);
        conversion.setUserProperty("{\"vip_level\":2}");
        AdEvent adEvent = new AdEvent();
        adEvent.instType = AdEvent.InstType.video;
        adEvent.adPlugName = "example-ads";
        adEvent.ecpm = 8.5;
        MARSDK.getInstance().onAdResult(1001, adEvent);
        XiaoMiPushSDK.getInstance().report("example-reg-id");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("OAID: " + OaidHelper.getOaid(activity));

        // The post arrives from a worker thread, so this waits up to five seconds and prints null
        // if nothing came.
        System.out.println("MAR server received: " + server.posts.poll(5, TimeUnit.SECONDS));
        server.stop();
    }
}
