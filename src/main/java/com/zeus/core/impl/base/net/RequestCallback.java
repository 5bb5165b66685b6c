package com.zeus.core.impl.base.net;

/**
 * Result of a request to the Zeus server.
 */
public interface RequestCallback {

    void onSuccess(String data);

    /**
     * With HttpClient, code is the HTTP status, or -1 when the request threw.
     */
    void onFailed(int code, String msg);
}
