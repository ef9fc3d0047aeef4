package com.torlavio.sdk.gg;

/**
 * Receives the results that ad plug-ins hand to the MAR SDK.
 */
public interface IAdResult {
    void onAdResult(int type, AdEvent adEvent);
}
