package com.torlavio.sdk.rule;

import org.json.JSONObject;

/**
 * The game's listener for auto-collected events; its answer is what gets tracked.
 */
public interface IPluginListener {
    JSONObject onAutoCollect(int autoStatus, JSONObject eventProperties);
}
