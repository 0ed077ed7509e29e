package com.iflytek.lib.http.listener;

public interface OnRequestListener<T> {
    void onResponse(T result);

    /** errCode -2: network failure; -1: server failure. */
    void onRequestFailed(int errCode, String error);
}
