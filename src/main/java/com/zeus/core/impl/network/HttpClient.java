/*
 * Sends JSON POST requests to the Zeus server. The named helpers add a path to the server address
 * from ZeusSDK, and post passes it to request, which queues the work through ZeusSDK.post and
 * calls the callback from that thread. An HTTP 200 reply calls onSuccess with the body decoded as
 * UTF-8. Any other status calls onFailed with its code and message, and a thrown exception calls
 * onFailed with -1. report wraps this in a callback that only logs.
 */
package com.zeus.core.impl.network;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.log.api.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the Zeus server, whose address comes from the settings file. Each request runs on
 * the SDK's background thread and answers there; the pay module sends its requests through it too.
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getName();

    public static void loadTestDeviceInfo(String jsonBody, RequestCallback callback) {
        post("/testdevice", jsonBody, callback);
    }

    public static void loadSwitchConfig(String jsonBody, RequestCallback callback) {
        post("/config", jsonBody, callback);
    }

    /**
     * Sends a report; the answer is only logged.
     */
    public static void report(final String path, String jsonBody) {
        post(path, jsonBody, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.d(TAG, "[report] " + path + " " + data);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[report failed] " + path + " code=" + code + ", msg=" + msg);
            }
        });
    }

    static void post(String path, String body, RequestCallback callback) {
        // The path is joined to the server address as it stands, so paths such as "/config" must
        // carry their leading slash.
        request(ZeusSDK.getInstance().getZeusServerUrl() + path, body, callback);
    }

    /**
     * POSTs the JSON body to the URL on the SDK thread; a reply other than 200 is a failure.
     */
    public static void request(final String url, final String body, final RequestCallback callback) {
        // The connection work is queued off the caller's thread, since Android forbids network I/O
        // on the main thread.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Both the connect wait and the read wait are capped at 10 seconds; going past
                    // either throws and ends in onFailed with -1.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // Closing the stream at the end of this block finishes the body before the
                    // response is read.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    // Only 200 counts as success, so another 2xx status such as 204 still goes to
                    // onFailed.
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onFailed(code, connection.getResponseMessage());
                        return;
                    }
                    // The whole reply is gathered in memory in 4096-byte reads before the callback
                    // runs.
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            data.write(buffer, 0, n);
                        }
                    }
                    callback.onSuccess(data.toString("UTF-8"));
                } catch (Exception e) {
                    LogUtils.w(TAG, "[request failed] " + url + " " + e);
                    // getMessage can return null, and String.valueOf turns that into the text
                    // "null" instead of passing null on.
                    callback.onFailed(-1, String.valueOf(e.getMessage()));
                } finally {
                    if (connection != null) {
                        // Runs on every path, including the early return for a status other than
                        // 200.
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
