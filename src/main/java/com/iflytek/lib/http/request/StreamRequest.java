/*
 * Downloads a URL on the caller's thread in 8 KB reads and passes each chunk to the listener. It
 * stops early once cancel sets the volatile flag. A non-200 code reports -1, and an IOException
 * reports -2.
 */
package com.iflytek.lib.http.request;

import com.iflytek.lib.http.listener.OnStreamRequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StreamRequest {
    private volatile boolean mCanceled;

    /** Streams the URL on this thread; after cancel the listener still hears the end. */
    public void run(String url, OnStreamRequestListener listener) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onRequestError(-1, "http " + code);
                return;
            }
            // getContentLength gives -1 when the length is unknown, and that value is passed on as
            // total.
            long total = conn.getContentLength();
            listener.onStartOpenStream(total, conn.getContentType());
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            long loaded = 0;
            for (int len; !mCanceled && (len = in.read(buffer)) > 0; ) {
                loaded += len;
                // The one buffer is refilled by the next read, so the listener must copy any bytes
                // it keeps.
                listener.onStreamData(buffer, len, loaded, total);
            }
            in.close();
            listener.onRequestComplete(code);
        } catch (IOException e) {
            listener.onRequestError(-2, e.toString());
        }
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
