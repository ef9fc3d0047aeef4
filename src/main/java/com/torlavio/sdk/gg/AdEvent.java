/*
 * Mutable fields that an ad plug-in fills and passes to MARSDK.onAdResult. instType starts as
 * unknow, ecpm as 0, and the strings stay null unless set.
 */
package com.torlavio.sdk.gg;

/**
 * One ad result, as an ad plug-in reports it.
 */
public class AdEvent {
    public enum InstType {
        unknow, banner, inters, intersVideo, splash, video, nativeBanner, nativeBig, nativeInters,
        nativeLucency, nativeSplash, nativeTmpBanner, nativeTmpBig, nativeTmpInters
    }

    public InstType instType = InstType.unknow;
    public String adPlugName;
    public String adPlacementId;
    public String adSourceId;
    public String adNetworkName;
    public double ecpm;
}
