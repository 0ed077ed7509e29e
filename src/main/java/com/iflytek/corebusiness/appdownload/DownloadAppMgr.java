/*
 * Keeps one process-wide manager that streams APKs to disk and tracks which URLs are in flight.
 * addKuYinTask opens the .part file, shows the tip, adds the URL to the shared set that
 * checkDownloading reads, and hands the stream to FileLoadAPI. The worker thread writes each chunk
 * and ends in finish, which closes and renames the file, drops the URL and tells the listener.
 */
package com.iflytek.corebusiness.appdownload;

import android.content.Context;
import android.widget.Toast;

import com.iflytek.lib.http.fileload.FileLoadAPI;
import com.iflytek.lib.http.listener.OnStreamRequestListener;
import com.iflytek.lib.utility.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Downloads APKs to a ".part" file that takes the item's name once complete. */
public class DownloadAppMgr {
    private static DownloadAppMgr sInstance;
    private final Context mContext;
    /**
     * Synchronized because URLs are added on the calling thread and removed on the stream's worker
     * thread.
     */
    private final Set<String> mDownloading = Collections.synchronizedSet(new HashSet<String>());

    private DownloadAppMgr(Context context) {
        mContext = context;
    }

    public static synchronized DownloadAppMgr getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so the singleton holds no Activity; contexts
            // passed on later calls are ignored.
            sInstance = new DownloadAppMgr(context.getApplicationContext());
        }
        return sInstance;
    }

    public boolean checkDownloading(String url) {
        return mDownloading.contains(url);
    }

    /** Toasts the tip and downloads on a worker thread; the listener is told there. */
    public void addKuYinTask(final ApkDownloadItem item, final OnTaskListener listener, String tip) {
        final File part = new File(item.mDir, item.mFileName + ".part");
        final FileOutputStream out;
        try {
            out = new FileOutputStream(part);
        } catch (IOException e) {
            listener.onError();
            return;
        }
        Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
        mDownloading.add(item.mUrl);
        FileLoadAPI.getInstance().stream(item.mUrl, null, new OnStreamRequestListener() {
            // The first write failure is remembered and later chunks are skipped, so a request
            // that otherwise completes normally still reports an error.
            private IOException mWriteError;

            @Override
            public void onStartOpenStream(long contentLength, String contentType) {
            }

            @Override
            public void onStreamData(byte[] data, int len, long loaded, long total) {
                try {
                    if (mWriteError == null) {
                        out.write(data, 0, len);
                    }
                } catch (IOException e) {
                    mWriteError = e;
                }
            }

            @Override
            public void onRequestComplete(int httpCode) {
                finish(mWriteError == null);
            }

            @Override
            public void onRequestError(int errCode, String error) {
                finish(false);
            }

            private void finish(boolean success) {
                FileHelper.closeObjectSilent(out);
                // The rename is tried only after a clean stream, and a failed rename also counts
                // as an error. After a successful rename the .part path no longer exists, so the
                // delete only removes a partial file.
                success = success && part.renameTo(new File(item.mDir, item.mFileName));
                part.delete();
                // The URL is removed before the listener runs, so checkDownloading already returns
                // false inside onComplete or onError.
                mDownloading.remove(item.mUrl);
                if (success) {
                    listener.onComplete();
                } else {
                    listener.onError();
                }
            }
        });
    }

    public interface OnTaskListener {
        void onComplete();

        void onError();
    }
}
