/*
 * Callbacks a streamed download reports through: the opened length and type, each chunk with
 * running totals, then completion or an error.
 */
package com.iflytek.lib.http.listener;

public interface OnStreamRequestListener {
    void onStartOpenStream(long contentLength, String contentType);

    void onStreamData(byte[] data, int len, long loaded, long total);

    void onRequestComplete(int httpCode);

    /** errCode -2: network failure; -1: server failure. */
    void onRequestError(int errCode, String error);
}
