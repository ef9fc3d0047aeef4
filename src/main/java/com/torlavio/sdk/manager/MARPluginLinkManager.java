/*
 * Keeps one process-wide list of plug-ins and forwards a named call with one String argument to
 * each plug-in that claims the method, looked up by reflection. register appends and keeps
 * duplicates, so linkPlugin calls plug-ins in registration order, and a plug-in added twice runs
 * twice.
 */
package com.torlavio.sdk.manager;

import com.torlavio.sdk.IPlugin;
import com.torlavio.sdk.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets one plug-in call another by method name.
 */
public class MARPluginLinkManager {
    private static final String TAG = "MARSDK-PluginLink";
    private static MARPluginLinkManager instance;

    private final List<IPlugin> plugins = new ArrayList<>();

    public static MARPluginLinkManager getInstance() {
        if (instance == null) {
            instance = new MARPluginLinkManager();
        }
        return instance;
    }

    public void register(IPlugin plugin) {
        plugins.add(plugin);
    }

    /**
     * Calls the public method named method, taking one String, on each registered plug-in whose
     * isSupportMethod(method) is true.
     */
    public void linkPlugin(String method, String data) {
        boolean supported = false;
        for (IPlugin plugin : plugins) {
            if (!plugin.isSupportMethod(method)) {
                continue;
            }
            supported = true;
            try {
                // getMethod finds public methods only, inherited ones included. A missing method,
                // or an exception thrown inside it, is logged and the loop moves on to the next
                // plug-in.
                plugin.getClass().getMethod(method, String.class).invoke(plugin, data);
            } catch (Exception e) {
                Log.d(TAG, "linkPlugin " + method + " failed on " + plugin.getClass().getName() + ": " + e);
            }
        }
        if (!supported) {
            Log.d(TAG, "linkPlugin no plugin supports " + method);
        }
    }
}
