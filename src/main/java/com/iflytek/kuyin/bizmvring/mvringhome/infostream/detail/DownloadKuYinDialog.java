/*
 * Builds a one-button alert naming the companion app; pressing the button calls the listener,
 * which chooses what happens next, and AlertDialog dismisses itself after the click.
 */
package com.iflytek.kuyin.bizmvring.mvringhome.infostream.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks before the companion app is downloaded.
 */
public class DownloadKuYinDialog extends AlertDialog {
    public DownloadKuYinDialog(Context context, final OnClickDownloadListener listener) {
        super(context);
        setMessage("下载" + SmallVideoDetailViewHolderPresenter.KUYIN_APPNAME + "，看完整作品？");
        setButton(BUTTON_POSITIVE, "下载", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClickDownload();
            }
        });
    }

    public interface OnClickDownloadListener {
        void onClickDownload();
    }
}
