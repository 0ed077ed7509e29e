/*
 * Singleton that roots the app's folders in the context's internal files directory and hands out
 * its app subfolder.
 */
package com.iflytek.lib.utility.system;

import android.content.Context;

import java.io.File;

public class FolderMgr {
    private static final FolderMgr sInstance = new FolderMgr();
    private File mRoot;

    public static FolderMgr getInstance() {
        return sInstance;
    }

    /** The start calls it first. */
    public void init(Context context) {
        mRoot = context.getFilesDir();
    }

    /** The FileProvider's paths cover it. */
    public String getAppSaveDir() {
        File dir = new File(mRoot, "app");
        // Creates the folder when it is absent; the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
