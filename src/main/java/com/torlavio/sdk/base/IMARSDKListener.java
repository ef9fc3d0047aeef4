/*
 * Results for the game. MARSDK.onAuthResult hands the token to each added listener; the rest
 * report action, pay, login, account and redeem outcomes.
 */
package com.torlavio.sdk.base;

import com.torlavio.sdk.verify.UToken;

/**
 * Receives the MAR SDK's results.
 */
public interface IMARSDKListener {
    void onResult(int actionCode, String data);

    void onPayResult(int code, String data);

    void onLoginResult(String data);

    void onSwitchAccount(String data);

    void onLogout();

    void onAuthResult(UToken token);

    void onRedeemResult(String data);
}
