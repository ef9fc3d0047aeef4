/*
 * Abstract base for plug-ins that take the game's actions: account steps, purchases, role and
 * level progress, tasks, named events, and user or super properties given as JSON strings.
 * Subclasses implement every action and must still answer IPlugin.isSupportMethod.
 */
package com.torlavio.sdk;

import org.json.JSONObject;

/**
 * Base of the plug-ins that receive the game's actions.
 */
public abstract class MARIActionAdapter implements IPlugin {
    public abstract void register(SDKParams producParams);

    public abstract void login(SDKParams producParams);

    public abstract void buy(SDKParams producParams);

    public abstract void purchase(SDKParams producParams);

    public abstract void createRole(SDKParams producParams);

    public abstract void enterGame(SDKParams producParams);

    public abstract void levelUp(SDKParams producParams);

    public abstract void task(SDKParams producParams);

    /**
     * The event's properties come as SDKParams here, while reportEvent takes a built JSONObject;
     * the tests pass null producParams here.
     */
    public abstract void customEvent(String eventName, SDKParams producParams);

    public abstract void reportEvent(String eventName, JSONObject jsonObject);

    public abstract void setUserProperty(String jsonString);

    public abstract void setUserSetOnce(String jsonString);

    public abstract void setTrackUserAdd(String jsonString);

    public abstract void setSuperProperties(String jsonString);
}
