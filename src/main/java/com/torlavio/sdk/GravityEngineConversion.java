/*
 * Adapter that hands a subset of MARI actions to the MarGravityEngineSDK singleton: login,
 * purchase, custom and reported events, plus four user-property calls whose JSON text it parses
 * first. The remaining actions are empty overrides. Construction configures and starts that
 * singleton, so it should happen before any forwarded call.
 */
package com.torlavio.sdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class GravityEngineConversion extends MARIActionAdapter {

    /**
     * The activity argument is not used. parseParams must come before init, because init's
     * main-thread task reads the token, channel and debug flag that parseParams loads.
     */
    public GravityEngineConversion(Activity activity) {
        MarGravityEngineSDK.getInstance().parseParams();
        MarGravityEngineSDK.getInstance().init();
    }

    /**
     * Empty. The register event is tracked from MarGravityEngineSDK.login instead.
     */
    @Override
    public void register(SDKParams producParams) {

    }

    @Override
    public void login(SDKParams producParams) {
        MarGravityEngineSDK.getInstance().login(producParams);
    }


    @Override
    public void buy(SDKParams producParams) {

    }

    @Override
    public void purchase(SDKParams producParams) {
        MarGravityEngineSDK.getInstance().purchase(producParams);
    }

    @Override
    public void createRole(SDKParams producParams) {

    }

    @Override
    public void enterGame(SDKParams producParams) {

    }

    @Override
    public void levelUp(SDKParams producParams) {

    }

    @Override
    public void task(SDKParams producParams) {

    }

    @Override
    public void customEvent(String eventName, SDKParams producParams) {
        MarGravityEngineSDK.getInstance().customEvent(eventName, producParams);

    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Returns true for every method name, including the actions left empty here.
        return true;
    }

    @Override
    public void reportEvent(String eventName, JSONObject jsonObject) {
        MarGravityEngineSDK.getInstance().reportEvent(eventName, jsonObject);
    }

    /**
     * Text that is not valid JSON is caught and its stack trace printed, and nothing is forwarded.
     * The three setters below follow the same pattern.
     */
    @Override
    public void setUserProperty(String jsonString) {
        try {
            MarGravityEngineSDK.getInstance().setUserProperty(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserSetOnce(String jsonString) {
        try {
            MarGravityEngineSDK.getInstance().setUserSetOnce(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTrackUserAdd(String jsonString) {
        try {
            MarGravityEngineSDK.getInstance().setTrackUserAdd(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSuperProperties(String jsonString) {
        try {
            MarGravityEngineSDK.getInstance().setSuperProperties(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
