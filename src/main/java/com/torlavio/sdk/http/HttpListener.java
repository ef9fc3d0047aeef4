/*
 * MARHttp.postRequest's result, called on that request's own worker thread.
 */
package com.torlavio.sdk.http;

public interface HttpListener {
    void onSuccess(String data);

    void onFail();
}
