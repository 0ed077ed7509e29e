package com.iflytek.corebusiness.config;

import android.content.Context;

/** The guide to the companion app: on, a dialog before the download, the APK's URL. */
public class InfoStreamConfig {
    public boolean dlOn;
    public boolean showdlg;
    public String dlurl;

    public boolean getDlOn() {
        return dlOn;
    }

    public boolean getShowdlg() {
        return showdlg;
    }

    public String getDlurl(Context context) {
        return dlurl;
    }
}
