package com.torlavio.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.gg.AdEvent;
import com.torlavio.sdk.gg.IAdResult;
import com.torlavio.sdk.rule.IPluginListener;
import com.torlavio.sdk.verify.UToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point that the game starts with its Activity and SDK parameters. Plug-ins read the
 * parameters, the authenticated user and the listeners from this singleton.
 */
public class MARSDK {
    private static MARSDK instance;

    private Activity context;
    private SDKParams sdkParams;
    private UToken tokenData;
    private final List<IMARSDKListener> listeners = new ArrayList<>();
    private IAdResult adListener;
    private IPluginListener pluginListener;

    public static MARSDK getInstance() {
        if (instance == null) {
            instance = new MARSDK();
        }
        return instance;
    }

    public void init(Activity context, SDKParams sdkParams) {
        this.context = context;
        this.sdkParams = sdkParams;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /**
     * The MAR_SERVER_URL parameter, or null when the game gives none.
     */
    public String getMARServerURL() {
        return sdkParams.contains("MAR_SERVER_URL") ? sdkParams.getString("MAR_SERVER_URL") : null;
    }

    /**
     * Always posts, also from the main thread, so the task runs after the caller returns.
     */
    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setSDKListener(IMARSDKListener listener) {
        listeners.add(listener);
    }

    public void onAuthResult(UToken token) {
        tokenData = token;
        for (IMARSDKListener listener : listeners) {
            listener.onAuthResult(token);
        }
    }

    public UToken getUToken() {
        return tokenData;
    }

    public String getSeverUserID() {
        return tokenData == null ? "" : tokenData.getUserID();
    }

    public String getServerToken() {
        return tokenData == null ? "" : tokenData.getToken();
    }

    public void setAdListener(IAdResult adListener) {
        this.adListener = adListener;
    }

    /**
     * Called by an ad plug-in. The result is dropped while no ad listener is set.
     */
    public void onAdResult(int type, AdEvent adEvent) {
        if (adListener != null) {
            adListener.onAdResult(type, adEvent);
        }
    }

    public void setPluginListener(IPluginListener pluginListener) {
        this.pluginListener = pluginListener;
    }

    public IPluginListener getPluginListener() {
        return pluginListener;
    }
}
