/*
 * Describes one APK download: the folder, file name and URL are fixed at construction, and the
 * package and app name stay null until setAppInfo fills them in.
 */
package com.iflytek.corebusiness.appdownload;

public class ApkDownloadItem {
    public final String mDir;
    public final String mFileName;
    public final String mUrl;
    public String mPackageName;
    public String mAppName;

    public ApkDownloadItem(String dir, String fileName, String url) {
        mDir = dir;
        mFileName = fileName;
        mUrl = url;
    }

    public void setAppInfo(String packageName, String appName) {
        mPackageName = packageName;
        mAppName = appName;
    }
}
