// Stand-in for the GravityEngine client SDK (the real SDK is not served here). It uploads nothing:
// each event or user operation is written as one log line under the tag GravityEngine, the event
// name or operation, then its JSON. Events carry the super properties.
package cn.belnoro.android;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Builds every tracked event's JSON by copying the super properties into a fresh object and then
 * the event's own properties over them, so a key present in both keeps the event's value.
 * initialize, logout and dryRunEventWithCallback each answer their callback on the calling thread
 * before they return. enableAutoTrack marks the install in the "gravity_engine" preferences before
 * tracking it, so APP_INSTALL is tracked at most once per app data, even across new instances.
 */
public class GravityEngineSDK {
    private static final String TAG = "GravityEngine";

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    public interface AutoTrackEventListener {
        JSONObject eventCallback(AutoTrackEventType eventName, JSONObject eventProperties);
    }

    private final GEConfig config;
    private final JSONObject superProperties = new JSONObject();

    private GravityEngineSDK(GEConfig config) {
        this.config = config;
    }

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        GravityEngineSDK sdk = new GravityEngineSDK(config);
        sdk.upload("setupAndStart", json("access_token", config.accessToken, "debug", config.mode == GEConfig.ModeEnum.DEBUG));
        return sdk;
    }

    public void initialize(String accessToken, String clientId, String clientName, String channel,
                           InitializeCallback callback, boolean encrypt) {
        JSONObject body = json("access_token", accessToken, "client_id", clientId, "name", clientName, "channel", channel);
        upload("initialize", body);
        if (accessToken == null || accessToken.isEmpty()) {
            callback.onFailed("access token is empty", body);
        } else {
            callback.onSuccess(body, body);
        }
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        enableAutoTrack(eventTypes, null);
    }

    /**
     * Tracks APP_INSTALL on the app's first start and APP_VIEW_SCREEN for each Activity resumed
     * from now on, each when listed; a listener's answer is what gets tracked.
     */
    public void enableAutoTrack(final List<AutoTrackEventType> eventTypes, final AutoTrackEventListener listener) {
        SharedPreferences prefs = config.context.getSharedPreferences("gravity_engine", 0);
        if (eventTypes.contains(AutoTrackEventType.APP_INSTALL) && !prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply();
            autoTrack(AutoTrackEventType.APP_INSTALL, new JSONObject(), listener);
        }
        if (!eventTypes.contains(AutoTrackEventType.APP_VIEW_SCREEN)) {
            return;
        }
        ((Application) config.context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                autoTrack(AutoTrackEventType.APP_VIEW_SCREEN, json("screen_name", activity.getClass().getName()), listener);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void autoTrack(AutoTrackEventType type, JSONObject properties, AutoTrackEventListener listener) {
        track(type.name(), listener == null ? properties : listener.eventCallback(type, properties));
    }

    public void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void track(String eventName, JSONObject properties) {
        upload(eventName, merge(merge(new JSONObject(), superProperties), properties));
    }

    public void trackRegisterEvent() {
        track("register", new JSONObject());
    }

    /**
     * Returns the trace id of the pay event, the given order id.
     */
    public String trackPayEvent(int amount, String currency, String traceId, String productName, String payType) {
        track("pay", json("amount", amount, "currency", currency, "trace_id", traceId, "product_name", productName,
                "pay_type", payType));
        return traceId;
    }

    /**
     * This stand-in knows no ad channel, so a traced event has none to be posted back to.
     */
    public void dryRunEventWithCallback(String traceId, JSONObject properties, DryRunEventCallback callback) {
        if (traceId == null || traceId.isEmpty()) {
            callback.onFailed("trace id is empty");
        } else {
            callback.onEmpty();
        }
    }

    public void trackAdShowEvent(String adPlugName, String adPlacementId, String adSourceId, String adType, String adNetworkName, float ecpm) {
        track("ad_show", put(adProperties(adPlugName, adPlacementId, adSourceId, adType, adNetworkName), "ecpm", ecpm));
    }

    public void trackAdClickEvent(String adPlugName, String adPlacementId, String adSourceId, String adType, String adNetworkName, float ecpm) {
        track("ad_click", put(adProperties(adPlugName, adPlacementId, adSourceId, adType, adNetworkName), "ecpm", ecpm));
    }

    public void trackAdLoadEvent(String adPlugName, String adPlacementId, String adSourceId, String adType, String adNetworkName) {
        track("ad_load", adProperties(adPlugName, adPlacementId, adSourceId, adType, adNetworkName));
    }

    private static JSONObject adProperties(String adPlugName, String adPlacementId, String adSourceId, String adType, String adNetworkName) {
        return json("ad_plug_name", adPlugName, "ad_placement_id", adPlacementId, "ad_source_id", adSourceId,
                "ad_type", adType, "ad_network_name", adNetworkName);
    }

    public void user_set(JSONObject properties) {
        upload("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) {
        upload("user_setOnce", properties);
    }

    public void user_increment(JSONObject properties) {
        upload("user_increment", properties);
    }

    public void user_uniqAppend(JSONObject properties) {
        upload("user_uniqAppend", properties);
    }

    public void logout(LogoutCallback callback) {
        upload("logout", new JSONObject());
        callback.onFinish();
    }

    private void upload(String name, JSONObject json) {
        Log.i(TAG, name + " " + json);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        if (from != null) {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(into, key, from.opt(key));
            }
        }
        return into;
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    /**
     * With org.json a null value removes the key instead of storing it, so json("channel", null)
     * or a null ad field leaves that key out, and merge drops a key that maps to JSONObject.NULL
     * only if opt gives null.
     */
    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
