// Stand-in for the GravityEngine client SDK's callback of a dry run: which ad channel, if any,
// a tracked event is to be posted back to.
package cn.belnoro.android;

import org.json.JSONObject;

public interface DryRunEventCallback {
    void onTrackPay(String ruleId, int payEventSignData, String orderId, JSONObject mapping);

    void onTrackKeyActive(String ruleId, String keyActiveEventName, JSONObject mapping);

    void onFailed(String errorMsg);

    void onEmpty();
}
