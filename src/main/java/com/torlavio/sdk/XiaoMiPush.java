/*
 * Plugin whose constructor passes the activity to the push SDK singleton's init and which reports
 * support for every method name.
 */
package com.torlavio.sdk;

import android.app.Activity;

public class XiaoMiPush implements IPlugin {

    public XiaoMiPush(Activity activity){
        XiaoMiPushSDK.getInstance().init(activity);
    }
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
