/*
 * Wraps a GravityEngineSDK instance in a process-wide singleton. It reads its settings from MARSDK
 * parameters, starts the engine on the main thread, and forwards login, payment, custom,
 * user-property and ad events to it. parseParams must run before init, because the posted setup
 * task reads the token, channel and debug fields. Until that task has run, the instance field
 * stays null and most forwarding methods drop their event. With server pay on, login reports the
 * user to the MAR server and purchase skips client-side pay tracking.
 */
package com.torlavio.sdk;

import android.provider.Settings;
import android.util.Log;

import cn.belnoro.android.DryRunEventCallback;
import cn.belnoro.android.GEConfig;
import cn.belnoro.android.GravityEngineSDK;
import cn.belnoro.android.InitializeCallback;
import cn.belnoro.android.LogoutCallback;

import com.torlavio.sdk.gg.AdEvent;
import com.torlavio.sdk.gg.IAdResult;
import com.torlavio.sdk.http.HttpListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.manager.MARPluginLinkManager;
import com.torlavio.sdk.rule.IPluginListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarGravityEngineSDK {
    private String TAG = "MARSDK-GravityEngine";
    private static MarGravityEngineSDK marGravityEngineSDK;

    /**
     * Assigned only inside the Runnable that init posts to the main thread, so it is null before
     * that task runs.
     */
    private GravityEngineSDK gravityEngineSDKInstance;

    private String AES_KEY;
    private String ACCESS_TOKEN;
    private String CHANNEL;
    /**
     * Boxed Booleans, but parseParams always assigns non-null values, so the later unboxing in
     * if-tests does not see null.
     */
    private Boolean isDebug = false;
    private Boolean isServerPay = false;

    private boolean TRACKING_DATA = false;


    /**
     * Lazily creates the singleton. The synchronized method keeps two threads from each creating
     * one.
     */
    public static synchronized MarGravityEngineSDK getInstance() {
        if (marGravityEngineSDK == null) {
            marGravityEngineSDK = new MarGravityEngineSDK();

        }
        return marGravityEngineSDK;
    }


    /**
     * Missing keys fall back to an empty string or false, so init can still run with an empty
     * access token.
     */
    public void parseParams() {
        SDKParams sdkParams = MARSDK.getInstance().getSDKParams();
        ACCESS_TOKEN = sdkParams.contains("GravityEngine_ACCESS_TOKEN") ? sdkParams.getString("GravityEngine_ACCESS_TOKEN") : "";
        AES_KEY = sdkParams.contains("GravityEngine_AES_KEY") ? sdkParams.getString("GravityEngine_AES_KEY") : "";
        CHANNEL = sdkParams.contains("GravityEngine_CHANNEL") ? sdkParams.getString("GravityEngine_CHANNEL") : "";
        TRACKING_DATA = sdkParams.contains("GravityEngine_TRACKING_DATA") ? sdkParams.getBoolean("GravityEngine_TRACKING_DATA") : false;
        isDebug = sdkParams.contains("GravityEngine_DEBUG") ? sdkParams.getBoolean("GravityEngine_DEBUG") : false;
        isServerPay = sdkParams.contains("GravityEngine_ServerPay") ? sdkParams.getBoolean("GravityEngine_ServerPay") : false;
    }

    public void init() {

        // All engine setup runs on the main thread. The ad listener below is registered right away
        // on the calling thread, so ad results that arrive before this task runs are discarded by
        // trackAdEvent's null check.
        MARSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                GEConfig config = GEConfig.getInstance(MARSDK.getInstance().getContext(), ACCESS_TOKEN);
                config.enableAndroidId(true);
                config.enableOAID(true);
                config.enableIMEI(true);
                config.enableMAC(true);//开启读取 MAC
                //配置 SDK 初始化模式
                if (isDebug) {
                    config.setMode(GEConfig.ModeEnum.DEBUG);
                }
                //配置 SDK 初始化信息
                gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(config);
                //初始化  SDK
                gravityEngineSDKInstance.initialize(ACCESS_TOKEN, null, null, CHANNEL, new InitializeCallback() {
                    @Override
                    public void onFailed(String errorMsg, JSONObject initializeBody) {
                        //初始化失败时回调代码，errorMsg 错误提示；initializeBody 初始化请求体
                        Log.d(TAG, "initialize failed " + errorMsg);
                    }

                    @Override
                    public void onSuccess(JSONObject responseJson, JSONObject initializeBody) {
                        Log.d(TAG, "initialize success");
                    }
                }, true); //最后一个参数为加密开关，true 为开启加密
                // Called after setupAndStart in the same task, so the instance is already assigned
                // when enableAutoTrack checks it.
                enableAutoTrack();

            }
        });
        // Every ad result from MARSDK is routed to trackAdEvent. The type code selects show, click
        // or load.
        MARSDK.getInstance().setAdListener(new IAdResult() {
            @Override
            public void onAdResult(int type, AdEvent adEvent) {
                Log.d(TAG, "doResult");
                trackAdEvent(type, adEvent);
            }
        });

    }

    /**
     * Enables five automatic event types. APP_START is not in the list, although the switch below
     * has a code for it.
     */
    private void enableAutoTrack() {
        List<GravityEngineSDK.AutoTrackEventType> eventTypeList = new ArrayList<GravityEngineSDK.AutoTrackEventType>();
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_CRASH);
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_CLICK);
        if (gravityEngineSDKInstance == null) {
            return;
        }
        // The plugin listener is read once here. A listener set on MARSDK later is never picked up
        // by auto tracking.
        IPluginListener pluginListener = MARSDK.getInstance().getPluginListener();
        if (pluginListener == null) {
            Log.d(TAG, "tk plugin listener is null! can not call back auto track");
            gravityEngineSDKInstance.enableAutoTrack(eventTypeList);
        } else {
            gravityEngineSDKInstance.enableAutoTrack(eventTypeList, new GravityEngineSDK.AutoTrackEventListener() {
                @Override
                public JSONObject eventCallback(GravityEngineSDK.AutoTrackEventType eventName, JSONObject eventProperties) {
                    // Maps each event type to a numeric status for the plugin listener, for
                    // example APP_VIEW_SCREEN gives 4 and CRASH gives 6. A type not covered stays
                    // 0. The listener's returned JSONObject becomes this callback's result.
                    int autoStatus = 0;
                    switch (eventName) {
                        case APP_INSTALL:
                            autoStatus = 1;
                            break;
                        case APP_START:
                            autoStatus = 2;
                            break;
                        case APP_END:
                            autoStatus = 3;
                            break;
                        case APP_VIEW_SCREEN:
                            autoStatus = 4;
                            break;
                        case APP_CLICK:
                            autoStatus = 5;
                            break;
                        case APP_CRASH:
                            autoStatus = 6;
                            break;
                    }
                    return pluginListener.onAutoCollect(autoStatus, eventProperties);
                }
            });
        }


    }

    /**
     * Holds the last server user id that login processed. Starting empty means a login whose
     * server id is also empty returns early.
     */
    String USER_CLIENT_ID = "";

    /**
     * Skips the work when the server id equals the stored one. With id "123", the first call
     * stores it, sets super property mar_userid, appends it to the user's mar_userid list,
     * optionally reports server pay, and tracks a register event. A second call with "123" only
     * logs and returns.
     */
    public void login(SDKParams producParams) {
        if (gravityEngineSDKInstance != null) {
            if(USER_CLIENT_ID.equals(MARSDK.getInstance().getSeverUserID())){
                Log.d(TAG, "register userid:" +USER_CLIENT_ID);
                return;
            }
            USER_CLIENT_ID = MARSDK.getInstance().getSeverUserID();
            String USER_CLIENT_NAME = "";
            // The nickname defaults to empty when there is no user token, and is used only in the
            // log line.
            if (MARSDK.getInstance().getUToken() != null) {
                USER_CLIENT_NAME = MARSDK.getInstance().getUToken().getNickName();
            }
            Log.d(TAG, "register params:userid:" + USER_CLIENT_ID + "======name:" + USER_CLIENT_NAME);
            // A failure while building or sending the properties is logged, but server-pay
            // reporting and the register event below still run.
            try {
                JSONObject superProperties = new JSONObject();
                superProperties.put("mar_userid", USER_CLIENT_ID);
                gravityEngineSDKInstance.setSuperProperties(superProperties);
                JSONArray userIdList = new JSONArray();
                userIdList.put(USER_CLIENT_ID);
                JSONObject eventProperties = new JSONObject();
                eventProperties.put("mar_userid", userIdList);
                gravityEngineSDKInstance.user_uniqAppend(eventProperties);

            } catch (Exception e) {
                Log.d(TAG, "register Exception:" + e);
            }
            if (isServerPay) {
                setServerPay(USER_CLIENT_ID, USER_CLIENT_ID, ACCESS_TOKEN);
            }
            gravityEngineSDKInstance.trackRegisterEvent();
            Log.d(TAG, "reset client id success");
        }
    }

    /**
     * The finish callback is empty, so the caller gets no notice when logout completes.
     */
    public void logout() {
        if (gravityEngineSDKInstance != null) {
            gravityEngineSDKInstance.logout(new LogoutCallback() {
                @Override
                public void onFinish() {

                }
            });
        }
    }


    /**
     * When server pay is on, this method returns before any pay tracking.
     */
    public void purchase(SDKParams producParams) {
        if (this.isServerPay) {
            return;
        }
        try {
            // Price must be a whole-number string. "6" gives 600, while "6.00" or a missing price
            // throws, and the catch below logs it without tracking anything.
            int amount = Integer.parseInt(producParams.getString("price")) * 100;
            if (producParams.contains("currency")) {
                // Whatever a currency key holds, the pay event always carries CNY.
                producParams.getString("currency");
            }
            String productName = "default";
            if (producParams.contains("productName")) {
                productName = producParams.getString("productName");
            }
            // Missing order id and pay type become "be_null", and a missing product name becomes
            // "default".
            String trace_id = "be_null";
            if (producParams.contains("orderID")) {
                trace_id = producParams.getString("orderID");
            }
            String payType = "be_null";
            if (producParams.contains("payType")) {
                payType = producParams.getString("payType");
            }
            // The trace id returned by trackPayEvent, not the order id, is passed on to the dry
            // run. Its results arrive in the callback field declared at the end of this class.
            trace_id = gravityEngineSDKInstance.trackPayEvent(amount, "CNY", trace_id, productName, payType);
            gravityEngineSDKInstance.dryRunEventWithCallback(trace_id, producParams.toJSONOBject(), callback);
            Log.d(TAG, "purchase success");
        } catch (Exception e) {
            Log.d(TAG, "purchase Exception" + e.toString());
        }

    }

    public void customEvent(String eventName, SDKParams producParams) {
        try {
            JSONObject map = new JSONObject();
            // With no params, the only property is eventId set to the event name. Otherwise the
            // params' JSON is sent as is, without an eventId.
            if (producParams == null) {
                map.put("eventId", eventName);
            } else {
                map = producParams.toJSONOBject();


            }


            if(gravityEngineSDKInstance!=null){
                gravityEngineSDKInstance.track(eventName, map);
                Log.d(TAG, "customEvent :" + map.toString());
            }else{
                Log.d(TAG, "customEvent gravityEngineSDKInstance is null ");
            }
        } catch (Exception e) {
            Log.d(TAG, "customEvent fail :" + e.toString());
        }
    }


    /**
     * Unlike customEvent, this logs nothing when the instance is null, so the event disappears
     * silently.
     */
    public void reportEvent(String eventName, JSONObject jsonObject) {
        if (gravityEngineSDKInstance != null) {
            gravityEngineSDKInstance.track(eventName,jsonObject);
            Log.d(TAG, "reportEvent success");
        }
    }


    /**
     * A null object is rejected before posting. The instance is checked when the main-thread task
     * runs, not when it is posted. The three setters below behave the same way and call
     * user_setOnce, user_increment and setSuperProperties.
     */
    public void setUserProperty(final JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.e(TAG, "setUserProperty jsonObject is null.");
            return;
        }
        Log.d(TAG, "setUserProperty:" + jsonObject.toString());
        MARSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(gravityEngineSDKInstance != null){
                    gravityEngineSDKInstance.user_set(jsonObject);
                }
            }
        });
    }

    public void setUserSetOnce(final JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.e(TAG, "setUserSetOnce jsonObject is null.");
            return;
        }
        Log.d(TAG, "setUserSetOnce:" + jsonObject.toString());
        MARSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(gravityEngineSDKInstance != null){
                    gravityEngineSDKInstance.user_setOnce(jsonObject);
                }
            }
        });
    }

    public void setTrackUserAdd(final JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.e(TAG, "setTrackUserAdd jsonObject is null.");
            return;
        }
        Log.d(TAG, "setTrackUserAdd:" + jsonObject.toString());
        MARSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(gravityEngineSDKInstance != null){
                    gravityEngineSDKInstance.user_increment(jsonObject);
                }
            }
        });
    }

    public void setSuperProperties(final JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.e(TAG, "setSuperProperties jsonObject is null.");
            return;
        }
        Log.d(TAG, "setSuperProperties:" + jsonObject.toString());
        MARSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(gravityEngineSDKInstance != null){
                    gravityEngineSDKInstance.setSuperProperties(jsonObject);
                }
            }
        });
    }

    /**
     * Type codes: 1001 is show, 1003 is click, and 1007 is load. Other codes are ignored. Load
     * events carry no ecpm. Until the posted setup task has made the instance, events are dropped.
     */
    private void trackAdEvent(int type, AdEvent adEvent) {
        if (gravityEngineSDKInstance == null) {
            return;
        }
        // instType must not be null, because a switch on a null enum throws NullPointerException.
        String adType = paseInstType(adEvent.instType);
        switch (type) {
            case 1001: // show
                Log.d(TAG, "trackAdEvent: track " + adEvent.instType + " show event");
                gravityEngineSDKInstance.trackAdShowEvent(adEvent.adPlugName, adEvent.adPlacementId, adEvent.adSourceId, adType, adEvent.adNetworkName, (float) adEvent.ecpm);
                break;
            case 1003: // click
                Log.d(TAG, "trackAdEvent: track " + adEvent.instType + " click event");
                gravityEngineSDKInstance.trackAdClickEvent(adEvent.adPlugName, adEvent.adPlacementId, adEvent.adSourceId, adType, adEvent.adNetworkName, (float) adEvent.ecpm);
                break;
            case 1007: // load
                Log.d(TAG, "trackAdEvent: track " + adEvent.instType + " load event");
                gravityEngineSDKInstance.trackAdLoadEvent(adEvent.adPlugName, adEvent.adPlacementId, adEvent.adSourceId, adType, adEvent.adNetworkName);
                break;
            default:
                break;
        }
    }

    /**
     * Collapses the instance types into engine ad-type names. Both interstitial kinds give
     * "interstitial", video gives "reward", every native variant gives "native", and unknow gives
     * an empty string.
     */
    private String paseInstType(AdEvent.InstType instType) {
        String tp = "";
        switch (instType) {

            case unknow:
                tp = "";
                break;
            case banner:
                tp = "banner";
                break;
            case inters:
            case intersVideo:
                tp = "interstitial";
                break;
            case splash:
                tp = "splash";
                break;
            case video:
                tp = "reward";
                break;
            case nativeBanner:
            case nativeBig:
            case nativeInters:
            case nativeLucency:
            case nativeSplash:
            case nativeTmpBanner:
            case nativeTmpBig:
            case nativeTmpInters:
                tp = "native";
                break;
        }
        return tp;
    }

    /**
     * Login passes its stored id as both userId and clientId. A null server URL logs and sends
     * nothing.
     */
    private void setServerPay(String userId, String clientId, String accessToken) {
        Log.d(TAG, "setServerPay clientId:" + clientId);
        String baseUrl = MARSDK.getInstance().getMARServerURL();
        if (baseUrl == null) {
            Log.d(TAG, "baseUrl is null");
            return;
        }
        // The report path is appended directly to the configured base URL.
        baseUrl = baseUrl + "/mobile/userascribetrack/reportUserGravityEngine";

        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("clientId", clientId);
        param.put("accessToken", accessToken);
        param.put("os", "android");
        // Both result callbacks are empty, so success or failure of this report has no effect on
        // login.
        MARHttp.postRequest(baseUrl, MARSDK.getInstance().getServerToken(), param, new HttpListener() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Reads the system ANDROID_ID setting. If that read throws, the method returns a fresh random
     * UUID, so each failing call yields a different value.
     */
    private String getAndroidID() {
        String androidID = "";
        try {
            androidID = Settings.Secure.getString(MARSDK.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return UUID.randomUUID().toString();
        }
        return androidID;
    }

    /**
     * Created with the singleton and shared by every purchase's dry-run call.
     */
    DryRunEventCallback callback = new DryRunEventCallback() {
        @Override
        public void onTrackPay(String ruleId, int payEventSignData, String orderId, JSONObject mapping) {
            Log.d(TAG, "DryRunEventCallback onTrackPay" + ruleId + " " + payEventSignData + " " + orderId + " " + mapping.toString());
            //ruleId 回传渠道
            //payEventSignData 支付金额
            if (ruleId.equals("bytedance")) {
                try {
                    mapping.put("ylpayAmount", payEventSignData);
                    MARPluginLinkManager.getInstance().linkPlugin("RangersAppLogPay", mapping.toString());
                } catch (Exception e) {

                }

            }
            if (ruleId.equals("tencent")) {
                //腾讯
            }
        }

        @Override
        public void onTrackKeyActive(String ruleId, String keyActiveEventName, JSONObject mapping) {

        }

        // The dry run itself failed, and only the message is logged.
        @Override
        public void onFailed(String errorMsg) {
            Log.d(TAG, "DryRunEventCallback errorMsg " + errorMsg);
        }

        // The dry run found no channel to report to.
        @Override
        public void onEmpty() {
            Log.d(TAG, "DryRunEventCallback not need to postback anyone");
        }
    };
}
