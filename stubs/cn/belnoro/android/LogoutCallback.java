// Stand-in for the GravityEngine client SDK's callback of logout.
package cn.belnoro.android;

public interface LogoutCallback {
    void onFinish();
}
