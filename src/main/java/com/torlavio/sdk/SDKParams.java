package com.torlavio.sdk;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * String parameters, as the game hands them to the SDK or to a plug-in action.
 */
public class SDKParams {
    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public String getString(String key) {
        return params.get(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(params.get(key));
    }

    public JSONObject toJSONOBject() {
        return new JSONObject(params);
    }
}
