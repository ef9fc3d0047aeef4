package com.torlavio.sdk.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Requests to the MAR server.
 */
public class MARHttp {

    /**
     * POSTs the params form-encoded, with the token in the "token" header, on a thread of its own.
     * The listener hears the body on HTTP 200, and onFail on any other status or an I/O error.
     */
    public static void postRequest(final String url, final String token, final Map<String, String> params, final HttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    body.append(body.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                            .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                }
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("token", token);
                    connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
                    if (connection.getResponseCode() != 200) {
                        listener.onFail();
                        return;
                    }
                    listener.onSuccess(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    listener.onFail();
                }
            }
        }).start();
    }
}
