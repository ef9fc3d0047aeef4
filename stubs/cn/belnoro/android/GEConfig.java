// Stand-in for the GravityEngine client SDK's configuration (the real SDK is not served here).
package cn.belnoro.android;

import android.content.Context;

public class GEConfig {
    public enum ModeEnum {
        DEBUG
    }

    final Context context;
    final String accessToken;
    ModeEnum mode;

    private GEConfig(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static GEConfig getInstance(Context context, String accessToken) {
        return new GEConfig(context, accessToken);
    }

    /**
     * The device ids that may be read; this stand-in reads none of them.
     */
    public void enableAndroidId(boolean enable) {
    }

    public void enableOAID(boolean enable) {
    }

    public void enableIMEI(boolean enable) {
    }

    public void enableMAC(boolean enable) {
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
