/*
 * Performs one HTTP POST of a protobuf params body on a new thread, parses a 200 answer through
 * the params, and reports back on the main looper. The worker fills mResult, mErrCode and mError,
 * and the posted runnable reads them. So onResponse fires only when parsing gave a non-null
 * result, and every other outcome goes to onRequestFailed.
 */
package com.iflytek.lib.http.request;

import android.os.Handler;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.iflytek.lib.http.listener.OnRequestListener;
import com.iflytek.lib.http.params.AbsPBRequestParams;
import com.iflytek.lib.http.result.BaseResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseRequest {
    private final String mUrl;
    private final AbsPBRequestParams mParams;
    private volatile boolean mCanceled;
    private BaseResult mResult;
    /**
     * Stays -1 unless an IOException sets -2, so a non-200 reply, or a 200 whose bytes parse to
     * null, fails with -1 and a message such as http 200.
     */
    private int mErrCode = -1;
    private String mError;

    BaseRequest(String url, AbsPBRequestParams params) {
        mUrl = url;
        mParams = params;
    }

    /** Sends on a worker thread; the listener hears on the main thread, after cancel too. The tag is not used. */
    public BaseRequest enqueue(final OnRequestListener<BaseResult> listener, Object tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(mParams.getBody());
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // ByteString.readFrom drains the whole response into memory before
                        // parsing.
                        mResult = mParams.parseResult(ByteString.readFrom(conn.getInputStream()).toByteArray());
                    }
                    mError = "http " + conn.getResponseCode();
                } catch (IOException e) {
                    mErrCode = -2;
                    mError = e.toString();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mResult != null) {
                            listener.onResponse(mResult);
                        } else {
                            listener.onRequestFailed(mErrCode, mError);
                        }
                    }
                });
            }
        }).start();
        return this;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
