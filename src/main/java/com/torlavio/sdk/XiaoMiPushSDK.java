/*
 * Registers the app with Xiaomi push and sends the registration id to the MAR server for the
 * logged-in user. init reads the push app id, key and debug flag from the SDK parameters, calls
 * MiPushClient.registerPush, and installs an SDK listener whose onAuthResult marks the user as
 * logged in and reports the last id seen. report remembers every id it receives in mRegId, so an
 * id that arrives before login is sent once authentication succeeds.
 */
package com.torlavio.sdk;

import android.app.Activity;
import android.app.ActivityManager;

import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.http.HttpListener;
import com.torlavio.sdk.http.MARHttp;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.utils.StoreUtils;
import com.torlavio.sdk.verify.UToken;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaoMiPushSDK {
    private final String TAG="MARSDK-MiPush";
    private String mRegId;
    /**
     * Set only by the auth callback in init; until then report just remembers the id.
     */
    private boolean islogin = false;

    private static XiaoMiPushSDK instance;
    private XiaoMiPushSDK() {

    }
    /**
     * Lazily creates the single instance, so mRegId and islogin are shared between init's listener
     * and outside report calls.
     */
    public static XiaoMiPushSDK getInstance() {
        if (instance == null) {
            instance = new XiaoMiPushSDK();
        }
        return instance;
    }
    public void init(Activity activity){
        SDKParams sdkParams =MARSDK.getInstance().getSDKParams();
        // Missing keys fall back to an empty id and key, and debug defaults to false.
        String APP_ID = sdkParams.contains("MI_PUSH_APPID") ? sdkParams.getString("MI_PUSH_APPID") : "";
        String APP_KEY = sdkParams.contains("MI_PUSH_APPKEY") ? sdkParams.getString("MI_PUSH_APPKEY") : "";
        boolean isdebug = sdkParams.contains("MI_PUSH_DEBUG") ? sdkParams.getBoolean("MI_PUSH_DEBUG") : false;
        // 通过统一接口进行初始化：
        MiPushClient.registerPush(activity, APP_ID, APP_KEY);
        // When debugging, Xiaomi push log lines are forwarded to the SDK log under TAG.
        if(isdebug) {
            Logger.setLogger(activity, new LoggerInterface() {
                @Override
                public void setTag(String tag) {
                }
                @Override
                public void log(String content) {
                    Log.d(TAG,"Logger "+content);
                }

                @Override
                public void log(String content, Throwable t) {
                    Log.d(TAG,"Logger thr:" +content+"=="+t);
                }
            });
        }

        // Only onAuthResult acts; the other callbacks are left empty.
        MARSDK.getInstance().setSDKListener(new IMARSDKListener() {
            @Override
            public void onResult(int actionCode, String data) {

            }
            @Override
            public void onPayResult(int code, String data) {

            }
            @Override
            public void onLoginResult(String data) {

            }
            @Override
            public void onSwitchAccount(String data) {

            }
            @Override
            public void onLogout() {

            }
            @Override
            public void onAuthResult(UToken token) {
                islogin = true;
                // Sends the id remembered from an earlier report call; if none arrived yet, mRegId
                // is null and report stops at the empty check.
                report(mRegId);
            }
            @Override
            public void onRedeemResult(String data) {

            }
        });
    }
    private boolean shouldInit() {
        Activity activity =MARSDK.getInstance().getContext();
        ActivityManager am = ((ActivityManager)activity.getSystemService(Activity.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = activity.getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
    public void report(String regId){
        // Saved before the checks so a call made before login still leaves the id for onAuthResult
        // to send.
        mRegId = regId;
        if(!islogin){
            Log.d(TAG,"report is no login ");
            return;
        }
        if(regId==null || regId.equals("")){
            Log.d(TAG,"report is null ");
            return;
        }
        // Skips the request when this id equals the last one stored for this user.
        final String key = "mRegId" + MARSDK.getInstance().getSeverUserID();
        String storedRegId = StoreUtils.getString(MARSDK.getInstance().getContext(), key);
        if (storedRegId.equals(regId)){
            Log.d(TAG,"report is ok ");
            return;
        }
        //上报token
        Map<String, String> param = new HashMap<>();
        param.put("userPushToken",regId);
        String marToken = MARSDK.getInstance().getServerToken();
        // Posts the id as userPushToken, authorised by the MAR server token.
        String url = MARSDK.getInstance().getMARServerURL()+"/mobile/maruserpush/updateUserPushToken";
        MARHttp.postRequest(url, marToken, param, new HttpListener() {
            @Override
            public void onSuccess(String obj) {
                // Stored only once the server has it, so a failed post is tried again later.
                StoreUtils.putString(MARSDK.getInstance().getContext(), key,regId);
                Log.d(TAG,"report result:"+obj);
            }
            @Override
            public void onFail() {
                // Nothing is stored on failure, so the next report call with this id posts it
                // again.
                Log.d(TAG,"report fail");
            }
        });
    }
}
