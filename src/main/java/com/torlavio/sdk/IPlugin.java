package com.torlavio.sdk;

/**
 * A plug-in of the MAR SDK.
 */
public interface IPlugin {
    boolean isSupportMethod(String methodName);
}
