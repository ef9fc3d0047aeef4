/*
 * Checks each job of the GravityEngine conversion and Mi push plug-ins under Robolectric, against
 * a local MarServer that queues the posts it receives. Engine calls are checked through
 * GravityEngine log lines, each an operation name, a space and its JSON. Push steps are checked
 * through the MiPush and MARSDK-MiPush logs. Server calls are read from server.posts with a
 * timeout, since they come from worker threads. setUp clears static state so every test starts
 * fresh, and most tests begin with startConversion.
 */
package com.torlavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import cn.belnoro.android.q.OaidHelper;

import com.torlavio.sdk.gg.AdEvent;
import com.torlavio.sdk.manager.MARPluginLinkManager;
import com.torlavio.sdk.verify.UToken;
import com.torlavio.server.MarServer;
import com.xiaomi.mipush.sdk.Logger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    /**
     * Each server.posts entry is a path, a space, then the JSON fields, so push posts are compared
     * as PUSH_PATH plus " " plus body.
     */
    private static final String PUSH_PATH = "/mobile/maruserpush/updateUserPushToken";
    private MarServer server;
    private ActivityController<Activity> controller;
    private Activity activity;

    /** A plug-in of the game's that takes the pay postback. */
    public static class PayPlugin implements IPlugin {
        /**
         * isSupportMethod returns this for every method name, so a plug-in built with false never
         * has its method invoked.
         */
        final boolean supported;
        final List<String> received = new ArrayList<>();

        PayPlugin(boolean supported) {
            this.supported = supported;
        }

        @Override
        public boolean isSupportMethod(String methodName) {
            return supported;
        }

        /**
         * Must stay public, with this exact name and one String parameter, because linkPlugin
         * finds it through getMethod.
         */
        public void RangersAppLogPay(String data) {
            received.add(data);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The singletons outlive a test in Robolectric's sandbox: each test starts as a new process.
        for (Class<?> type : new Class<?>[]{MARSDK.class, MarGravityEngineSDK.class, XiaoMiPushSDK.class, MARPluginLinkManager.class, Logger.class}) {
            // Only static non-final fields, such as the singletons, are nulled; static final
            // fields like TAG are skipped, as reflection cannot set them.
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        server = new MarServer();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Extra key-value pairs go in last and override a default of the same key; the empty-token and
     * /down URL tests rely on this.
     */
    private void startSdk(String... extra) {
        Map<String, String> params = map("GravityEngine_ACCESS_TOKEN", "ge-token", "GravityEngine_CHANNEL", "taptap",
                "MI_PUSH_APPID", "mi-id", "MI_PUSH_APPKEY", "mi-key", "MAR_SERVER_URL", server.url());
        params.putAll(map(extra));
        MARSDK.getInstance().init(activity, new SDKParams(params));
    }

    /**
     * MARSDK must be initialized before the conversion is built; idle then runs whatever start-up
     * posted to the main looper.
     */
    private GravityEngineConversion startConversion(String... extra) {
        startSdk(extra);
        GravityEngineConversion conversion = new GravityEngineConversion(activity);
        idle();
        return conversion;
    }

    /**
     * Robolectric's paused main looper holds posted Runnables, such as those from
     * MARSDK.runOnMainThread, until this runs them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lines that the engine stand-in logged for name, each the JSON that it would upload. */
    private static List<String> sent(String name) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GravityEngine")) {
            // For name pay, the line "pay {\"amount\":600}" yields "{\"amount\":600}"; the space
            // in the prefix keeps ad_show from matching a name like ad.
            if (item.msg.startsWith(name + " ")) {
                lines.add(item.msg.substring(name.length() + 1));
            }
        }
        return lines;
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries 50 times at 100 ms, about five seconds, because push report results come back on a
     * worker thread; on timeout it returns quietly and leaves the next assertion to fail.
     */
    private static void awaitLogged(String text) throws InterruptedException {
        for (int i = 0; i < 50 && !logged("MARSDK-MiPush", text); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Pairs arguments as key then value; an odd count throws ArrayIndexOutOfBoundsException, and a
     * repeated key keeps its last value.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static SDKParams params(String... keysAndValues) {
        return new SDKParams(map(keysAndValues));
    }

    private String nextPost() throws InterruptedException {
        return server.posts.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Only proves that no post arrived within half a second; a later post would go unnoticed.
     */
    private void assertNoPost() throws InterruptedException {
        assertNull(server.posts.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void startSetsUpTheEngineWithTheGamesTokenAndChannel() throws Exception {
        startConversion("GravityEngine_DEBUG", "true");
        // Expects GravityEngine_DEBUG=true to reach the engine as debug true, with ge-token as the
        // access token.
        assertEquals("{\"access_token\":\"ge-token\",\"debug\":true}", sent("setupAndStart").get(0));
        JSONObject body = new JSONObject(sent("initialize").get(0));
        assertEquals("taptap", body.getString("channel"));
        assertTrue(logged("MARSDK-GravityEngine", "initialize success"));
        // Expects exactly one APP_INSTALL, since each test begins with empty app storage.
        assertEquals(1, sent("APP_INSTALL").size());
    }

    @Test
    public void startWithAnEmptyTokenFailsToInitialize() {
        // The empty token overrides ge-token. The engine's initialize reports failure for a null
        // or empty token, and the conversion is expected to log that.
        startConversion("GravityEngine_ACCESS_TOKEN", "");
        assertTrue(logged("MARSDK-GravityEngine", "initialize failed"));
    }

    @Test
    public void loginRegistersTheUserOnce() throws Exception {
        GravityEngineConversion conversion = startConversion();
        // Before onAuthResult, MARSDK's server user id is "", and login is expected not to
        // register.
        conversion.login(params());
        assertTrue(sent("register").isEmpty());
        MARSDK.getInstance().onAuthResult(new UToken("u1", "server-token", "nick"));
        // Two logins after auth are expected to give one register; user_uniqAppend adds u1 under
        // mar_userid.
        conversion.login(params());
        conversion.login(params());
        assertEquals("{\"mar_userid\":[\"u1\"]}", sent("user_uniqAppend").get(0));
        assertEquals(1, sent("register").size());
        assertEquals("u1", new JSONObject(sent("register").get(0)).getString("mar_userid"));
        // Without GravityEngine_ServerPay, login is expected to send nothing to the MAR server.
        assertNoPost();
    }

    @Test
    public void loginInServerPayModeReportsTheUserToTheServer() throws Exception {
        // In ServerPay mode, login is expected to report the user to the MAR server, with the
        // UToken's token and the engine token as accessToken.
        GravityEngineConversion conversion = startConversion("GravityEngine_ServerPay", "true");
        MARSDK.getInstance().onAuthResult(new UToken("u1", "server-token", "nick"));
        conversion.login(params());
        String post = nextPost();
        assertTrue(post.startsWith("/mobile/userascribetrack/reportUserGravityEngine "));
        // The JSON fields begin after the first space, which follows the path.
        JSONObject fields = new JSONObject(post.substring(post.indexOf(' ') + 1));
        assertEquals("u1", fields.getString("userId"));
        assertEquals("u1", fields.getString("clientId"));
        assertEquals("ge-token", fields.getString("accessToken"));
        assertEquals("android", fields.getString("os"));
        assertEquals("server-token", fields.getString("token"));
    }

    @Test
    public void purchaseTracksThePayInCentsThenDryRuns() throws Exception {
        GravityEngineConversion conversion = startConversion();
        // Price 6 is expected as amount 600 with currency CNY, so the amount is in cents.
        conversion.purchase(params("price", "6", "productName", "gems", "orderID", "o-1", "payType", "wx"));
        JSONObject pay = new JSONObject(sent("pay").get(0));
        assertEquals(600, pay.getInt("amount"));
        assertEquals("CNY", pay.getString("currency"));
        assertEquals("o-1", pay.getString("trace_id"));
        assertEquals("gems", pay.getString("product_name"));
        assertEquals("wx", pay.getString("pay_type"));
        // The trace id o-1 is then dry-run; with no channel to post back to, onEmpty is expected
        // to be logged.
        assertTrue(logged("MARSDK-GravityEngine", "DryRunEventCallback not need to postback anyone"));
    }

    @Test
    public void purchaseTracksNothingForADecimalPriceOrInServerPayMode() {
        // Both checks read this test's whole log, so the second also covers the first conversion
        // with its decimal price.
        startConversion().purchase(params("price", "6.00"));
        assertTrue(sent("pay").isEmpty());
        startConversion("GravityEngine_ServerPay", "true").purchase(params("price", "6"));
        assertTrue(sent("pay").isEmpty());
    }

    @Test
    public void bytedancePayPostbackReachesThePluginThatSupportsIt() throws Exception {
        startConversion();
        PayPlugin payPlugin = new PayPlugin(true);
        PayPlugin otherPlugin = new PayPlugin(false);
        // otherPlugin is registered first but answers false, so only payPlugin's method is
        // expected to run.
        MARPluginLinkManager.getInstance().register(otherPlugin);
        MARPluginLinkManager.getInstance().register(payPlugin);
        // The tencent rule is expected to reach no plug-in. The bytedance one is expected to be
        // linked with click_id and the amount added as ylpayAmount.
        MarGravityEngineSDK.getInstance().callback.onTrackPay("tencent", 600, "o-1", new JSONObject().put("click_id", "c1"));
        MarGravityEngineSDK.getInstance().callback.onTrackPay("bytedance", 600, "o-1", new JSONObject().put("click_id", "c1"));
        assertEquals(1, payPlugin.received.size());
        JSONObject data = new JSONObject(payPlugin.received.get(0));
        assertEquals("c1", data.getString("click_id"));
        assertEquals(600, data.getInt("ylpayAmount"));
        assertTrue(otherPlugin.received.isEmpty());
    }

    @Test
    public void eventsAreTracked() throws Exception {
        GravityEngineConversion conversion = startConversion();
        // With null params, only the name is expected, as eventId; given params and reportEvent's
        // JSON are tracked as they are.
        conversion.customEvent("level_up", null);
        conversion.customEvent("shop", params("item", "sword"));
        conversion.reportEvent("boss", new JSONObject().put("hp", 3));
        assertEquals("{\"eventId\":\"level_up\"}", sent("level_up").get(0));
        assertEquals("{\"item\":\"sword\"}", sent("shop").get(0));
        assertEquals("{\"hp\":3}", sent("boss").get(0));
    }

    @Test
    public void userPropertiesAreSentOnceTheMainThreadRuns() {
        GravityEngineConversion conversion = startConversion();
        conversion.setUserProperty("{\"vip\":1}");
        conversion.setUserSetOnce("{\"first\":\"d1\"}");
        conversion.setTrackUserAdd("{\"coins\":5}");
        conversion.setSuperProperties("{\"server\":\"s1\"}");
        // Malformed JSON is expected to be dropped, leaving one user_set.
        conversion.setUserProperty("{vip");
        // Property calls are expected to run on the main looper, so nothing is logged before idle.
        assertTrue(sent("user_set").isEmpty());
        idle();
        assertEquals(List.of("{\"vip\":1}"), sent("user_set"));
        assertEquals(List.of("{\"first\":\"d1\"}"), sent("user_setOnce"));
        assertEquals(List.of("{\"coins\":5}"), sent("user_increment"));
        // Super properties set earlier are merged into every later event, so e carries server s1.
        conversion.customEvent("e", null);
        assertTrue(sent("e").get(0).contains("\"server\":\"s1\""));
    }

    @Test
    public void adResultsAreTrackedWithTheMappedType() throws Exception {
        startSdk();
        new GravityEngineConversion(activity);
        AdEvent adEvent = new AdEvent();
        // An unknow type with null names is expected to track nothing; the final count of three
        // confirms it.
        MARSDK.getInstance().onAdResult(1001, adEvent);
        idle();
        adEvent.adPlugName = "pangle";
        adEvent.instType = AdEvent.InstType.video;
        adEvent.ecpm = 12.5;
        // Mappings the asserts below expect: 1001 shows, 1003 clicks, 1007 loads; video becomes
        // reward, intersVideo interstitial, nativeTmpBig native.
        MARSDK.getInstance().onAdResult(1001, adEvent);
        adEvent.instType = AdEvent.InstType.intersVideo;
        MARSDK.getInstance().onAdResult(1003, adEvent);
        adEvent.instType = AdEvent.InstType.nativeTmpBig;
        MARSDK.getInstance().onAdResult(1007, adEvent);
        // 1002 is expected to track nothing.
        MARSDK.getInstance().onAdResult(1002, adEvent);
        JSONObject show = new JSONObject(sent("ad_show").get(0));
        assertEquals("reward", show.getString("ad_type"));
        // 12.5 is exact as a float, so a zero delta holds after the float ecpm parameter.
        assertEquals(12.5, show.getDouble("ecpm"), 0);
        assertEquals("interstitial", new JSONObject(sent("ad_click").get(0)).getString("ad_type"));
        assertEquals("native", new JSONObject(sent("ad_load").get(0)).getString("ad_type"));
        assertEquals(3, ShadowLog.getLogsForTag("GravityEngine").stream().filter(item -> item.msg.startsWith("ad_")).count());
    }

    @Test
    public void autoTrackedEventsPassThroughTheGamesListener() throws Exception {
        // Set before start, so the listener also wraps the install event; its answer replaces the
        // properties.
        MARSDK.getInstance().setPluginListener((autoStatus, properties) -> {
            try {
                return new JSONObject().put("status", autoStatus);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        startConversion();
        // Resuming fires APP_VIEW_SCREEN; the statuses expected are 1 for install and 4 for view
        // screen.
        controller.pause().resume();
        assertEquals("{\"status\":1}", sent("APP_INSTALL").get(0));
        assertEquals("{\"status\":4}", sent("APP_VIEW_SCREEN").get(0));
    }

    @Test
    public void engineLogoutRuns() {
        startConversion();
        MarGravityEngineSDK.getInstance().logout();
        assertEquals(1, sent("logout").size());
    }

    @Test
    public void pushStartRegistersWithTheAppsIdAndKey() {
        startSdk();
        new XiaoMiPush(activity);
        assertTrue(logged("MiPush", "appId=mi-id appKey=mi-key"));
        // Without MI_PUSH_DEBUG, no logger is expected to be set.
        assertFalse(logged("MARSDK-MiPush", "Logger"));
        // Re-initializes with MI_PUSH_DEBUG and builds a second push plug-in on the same activity.
        startSdk("MI_PUSH_DEBUG", "true");
        new XiaoMiPush(activity);
        assertTrue(logged("MARSDK-MiPush", "Logger logger set"));
    }

    @Test
    public void pushIdKeptBeforeAuthIsSentOnAuth() throws Exception {
        startSdk();
        new XiaoMiPush(activity);
        // With no server token yet, the id is expected to be kept, not posted.
        XiaoMiPushSDK.getInstance().report("reg-1");
        assertNoPost();
        // Auth is expected to send the kept id with the new token.
        MARSDK.getInstance().onAuthResult(new UToken("u1", "server-token", "nick"));
        assertEquals(PUSH_PATH + " {\"userPushToken\":\"reg-1\",\"token\":\"server-token\"}", nextPost());
    }

    @Test
    public void pushIdAfterAuthIsSentOnceAndNeverEmpty() throws Exception {
        startSdk();
        new XiaoMiPush(activity);
        MARSDK.getInstance().onAuthResult(new UToken("u1", "server-token", "nick"));
        XiaoMiPushSDK.getInstance().report("reg-2");
        assertEquals(PUSH_PATH + " {\"userPushToken\":\"reg-2\",\"token\":\"server-token\"}", nextPost());
        // Waits for the first post's result so the id counts as sent before the repeat.
        awaitLogged("report result");
        // The same id again is expected to post nothing.
        XiaoMiPushSDK.getInstance().report("reg-2");
        assertNoPost();
        // A new auth is expected to resend the known id with token-2; an empty id posts nothing.
        MARSDK.getInstance().onAuthResult(new UToken("u2", "token-2", "nick"));
        assertEquals(PUSH_PATH + " {\"userPushToken\":\"reg-2\",\"token\":\"token-2\"}", nextPost());
        XiaoMiPushSDK.getInstance().report("");
        assertNoPost();
    }

    @Test
    public void pushIdIsSentAgainAfterAFailedPost() throws Exception {
        // The /down URL is expected to make the post fail.
        startSdk("MAR_SERVER_URL", server.url() + "/down");
        new XiaoMiPush(activity);
        MARSDK.getInstance().onAuthResult(new UToken("u1", "server-token", "nick"));
        XiaoMiPushSDK.getInstance().report("reg-3");
        awaitLogged("report fail");
        // With the working URL, the same id is expected to post again, since the failed post did
        // not count as sent.
        startSdk();
        XiaoMiPushSDK.getInstance().report("reg-3");
        assertEquals(PUSH_PATH + " {\"userPushToken\":\"reg-3\",\"token\":\"server-token\"}", nextPost());
    }

    @Test
    public void oaidIsReadOrTheProvidersErrorThrown() throws Exception {
        // AssertionError is an Error, so catch (Exception) lets it through, and the test fails if
        // getOaid did not throw.
        try {
            OaidHelper.getOaid(activity);
            throw new AssertionError("no OAID was set");
        } catch (Exception e) {
            assertEquals("the device has no OAID", e.getMessage());
        }
        Settings.Global.putString(activity.getContentResolver(), "oaid", "oaid-123");
        assertEquals("oaid-123", OaidHelper.getOaid(activity));
    }
}
