package com.iflytek.lib.http.fileload;

import com.iflytek.lib.http.listener.OnStreamRequestListener;
import com.iflytek.lib.http.request.StreamRequest;

public class FileLoadAPI {
    private static final FileLoadAPI sInstance = new FileLoadAPI();

    public static FileLoadAPI getInstance() {
        return sInstance;
    }

    /**
     * Streams the URL on a worker thread and calls the listener there. The tag is not used.
     */
    public StreamRequest stream(final String url, Object tag, final OnStreamRequestListener listener) {
        final StreamRequest request = new StreamRequest();
        new Thread(new Runnable() {
            @Override
            public void run() {
                request.run(url, listener);
            }
        }).start();
        return request;
    }
}
